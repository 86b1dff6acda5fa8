package ru.selranex.friendsonmap.data.api

import okhttp3.OkHttpClient
import ya.G_2
import za.a_2

object CasinoRetrofitClient {
    private var retrofit: G_2? = null
    /**
     * The first baseUrl wins: later calls with a different URL get the cached client. The null
     * check is not synchronized, so concurrent first calls may each build one.
     */
    fun getClient(baseUrl: String): G_2 {
        if (retrofit == null) {
            val client = OkHttpClient.Builder()

            retrofit = G_2.b_2()
                .f(client.build())
                .b(baseUrl)
                .a(a_2.f())
                .d()
        }
        return retrofit!!
    }
}

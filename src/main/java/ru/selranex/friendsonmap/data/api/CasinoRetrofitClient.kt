/*
 * Lazily builds one Retrofit instance with a Gson converter and a default OkHttp client, then
 * returns the same instance on every later call.
 */
package ru.selranex.friendsonmap.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CasinoRetrofitClient {
    private var retrofit: Retrofit? = null
    /**
     * Only the first call's baseUrl is used, and later calls get the cached instance whatever URL
     * they pass.
     */
    fun getClient(baseUrl: String): Retrofit {
        if (retrofit == null) {
            val client = OkHttpClient.Builder()

            retrofit = Retrofit.Builder()
                .client(client.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!
    }
}

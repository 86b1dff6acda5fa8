package ru.selranex.friendsonmap.data.api

import ya.G_2

object FriendAvatarRetrofitClient {
    private var retrofit: G_2? = null

    /**
     * Lazily builds one shared client on first call; not synchronized, so concurrent first calls
     * may each build one.
     */
    fun getClient(): G_2 {
        if (retrofit == null) {
            val okHttpClient = okhttp3.OkHttpClient.Builder()
            retrofit = G_2.b_2()
                .f(okHttpClient.build())
                .b("https://2gis.ru")
                .d()
        }
        // Non-null here because the branch above assigns it whenever it was null.
        return retrofit!!
    }
}

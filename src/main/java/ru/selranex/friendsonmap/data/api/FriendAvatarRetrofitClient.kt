/*
 * Builds a Retrofit instance with a default OkHttp client on the first call and reuses it on every
 * later call.
 */
package ru.selranex.friendsonmap.data.api

import retrofit2.Retrofit

object FriendAvatarRetrofitClient {
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit {
        if (retrofit == null) {
            val okHttpClient = okhttp3.OkHttpClient.Builder()
            retrofit = Retrofit.Builder()
                .client(okHttpClient.build())
                .baseUrl("https://2gis.ru")
                .build()
        }
        // This is never null here, because the branch above fills it.
        return retrofit!!
    }
}

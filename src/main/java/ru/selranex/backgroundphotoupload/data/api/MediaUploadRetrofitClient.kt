/*
 * Builds Gson-converting Retrofit instances for any base URL, all sharing one lazily built
 * OkHttpClient.
 */
package ru.selranex.backgroundphotoupload.data.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object MediaUploadRetrofitClient {

    /**
     * Shared so every Retrofit reuses one connection pool; reads wait 60 s, connects 30 s.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Returns a new Retrofit on each call; Retrofit rejects a baseUrl that lacks a trailing slash.
     */
    fun getClient(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

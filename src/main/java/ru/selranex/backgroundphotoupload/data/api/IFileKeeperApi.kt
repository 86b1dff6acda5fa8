/*
 * Retrofit calls that send a file in chunks and then close the upload. Each takes a full URL
 * through @Url, so the base URL is ignored, and each sends the same auth headers and key query.
 */
package ru.selranex.backgroundphotoupload.data.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

internal interface IFileKeeperApi {

    /**
     * The chunk index travels in the Chunk-Number header; the RequestBody is sent as given.
     */
    @PUT
    suspend fun uploadChunk(
        @Url url: String,
        @Header("Auth-Version") authVersion: String,
        @Header("Auth-Token") authToken: String,
        @Header("Chunk-Number") chunkNumber: Int,
        @Query("key") apiKey: String,
        @Body body: RequestBody,
    ): Response<Any>

    @POST
    suspend fun finish(
        @Url url: String,
        @Header("Auth-Version") authVersion: String,
        @Header("Auth-Token") authToken: String,
        @Query("key") apiKey: String
    ): Response<Any>
}

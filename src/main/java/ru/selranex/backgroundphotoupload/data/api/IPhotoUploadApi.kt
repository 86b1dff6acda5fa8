/*
 * Retrofit call that opens media uploads for an object and answers with chunk-upload descriptions.
 */
package ru.selranex.backgroundphotoupload.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface IPhotoUploadApi {
    /**
     * The leading slash makes Retrofit resolve this from the host root, dropping any path in the
     * base URL.
     */
    @POST("/3.0/objects/{objectId}/media/init")
    suspend fun mediaInit(
        @Header("Auth-Version") authVersion: String,
        @Header("Auth-Token") authToken: String,
        @Path("objectId") objectId: String,
        @Query("key") apiKey: String,
        @Body body: MediaInitBody,
    ): Response<MediaInitResponse>
}

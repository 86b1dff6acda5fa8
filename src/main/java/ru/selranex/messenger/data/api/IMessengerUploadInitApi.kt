/*
 * Declares the Retrofit call that starts a media upload, posting a raw body and headers to a
 * caller-supplied URL.
 */
package ru.selranex.messenger.data.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import okhttp3.RequestBody
import ru.selranex.backgroundphotoupload.domain.entity.MediaInitResult
import retrofit2.Response

interface IMessengerUploadInitApi {
    /**
     * Returns the raw Response, so error statuses arrive without an exception being thrown.
     */
    @POST
    suspend fun mediaInit(
        @Url url: String,
        @Header("Auth-Version") authVersion: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String> = mapOf()
    ): Response<MediaInitResult>
}

/*
 * Declares the Retrofit call that posts an info request with token and user agent headers and
 * expects no response body.
 */
package ru.selranex.friendsonmap.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ICasinoApi {
    @POST("/api/1.1/user/info")
    suspend fun postMyInfo(
        @Header("token") token: String,
        @Header("User-Agent") userAgent: String,
        @Body infoRequest: InfoRequest
    ): Response<Void?>
}

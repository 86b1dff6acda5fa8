/*
 * Declares a GET whose @Url takes the avatar's address, so an absolute address replaces the
 * client's base URL.
 */
package ru.selranex.friendsonmap.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface IFriendAvatarApi {
    @GET
    suspend fun downloadAvatar(@Url avatarUrl: String, @Header("User-Agent") userAgent: String): Response<ResponseBody>
}

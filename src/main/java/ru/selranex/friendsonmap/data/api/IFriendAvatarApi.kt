package ru.selranex.friendsonmap.data.api

import Aa.f_2
import Aa.i_2
import Aa.y_2
import okhttp3.ResponseBody
import ya.F_2

interface IFriendAvatarApi {
    /**
     * The full avatar URL is passed per call, overriding the client's base URL.
     */
    @f_2
    suspend fun downloadAvatar(@y_2 avatarUrl: String, @i_2("User-Agent") userAgent: String): F_2<ResponseBody>
}

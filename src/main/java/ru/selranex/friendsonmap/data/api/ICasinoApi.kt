package ru.selranex.friendsonmap.data.api

import Aa.a_2
import Aa.i_2
import Aa.o_2
import ya.F_2

interface ICasinoApi {
    /**
     * The token and User-Agent go in headers; the request object is the body.
     */
    @o_2("/api/1.1/user/info")
    suspend fun postMyInfo(
        @i_2("token") token: String,
        @i_2("User-Agent") userAgent: String,
        @a_2 infoRequest: InfoRequest
    ): F_2<Void?>
}

package ru.selranex.backgroundphotoupload.domain.entity

import j7.c_2

/**
 * Server response opening an upload: where chunks go, where to finish, and the chunk count and
 * size limit.
 */
data class MediaInitResult(
    @c_2("id")
    val id: Long,

    @c_2("uid")
    val uid: String,

    @c_2("uploadUrl")
    val uploadUrl: String,

    @c_2("finishUrl")
    val finishUrl: String,

    @c_2("chunksNumber")
    val chunksNumber: Int,

    @c_2("maxChunkSize")
    val maxChunkSize: Int
)

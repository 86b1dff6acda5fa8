package ru.selranex.backgroundphotoupload.domain.entity

import j7.c_2

/**
 * Serialized as lowercase "photo" and "video" rather than the constant names.
 */
enum class MediaType {
    @c_2("photo")
    Photo,
    @c_2("video")
    Video
}

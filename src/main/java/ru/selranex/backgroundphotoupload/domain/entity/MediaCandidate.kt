package ru.selranex.backgroundphotoupload.domain.entity

import j7.c_2

/**
 * Field names come from the annotation keys, so renaming a property keeps the JSON shape; status
 * holds a MediaStatus ordinal.
 */
data class MediaCandidate(
    @c_2("uuid")
    var uuid: String,
    @c_2("objectId")
    var objectId: String,
    @c_2("previewPath")
    var previewPath: String,
    @c_2("status")
    var status: Int,
    @c_2("bssData")
    var bssData: String,
    @c_2("uri")
    var uri: String,
    @c_2("type")
    var type: MediaType,
    @c_2("albumId")
    var albumId: String
)

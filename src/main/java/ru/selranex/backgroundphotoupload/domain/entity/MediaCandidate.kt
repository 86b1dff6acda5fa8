/*
 * A mutable, Gson-mapped record of one media item. Its status is an Int holding a MediaStatus
 * ordinal, such as workStatusToMediaStatus returns, and its type serializes as photo or video.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class MediaCandidate(
    @SerializedName("uuid")
    var uuid: String,
    @SerializedName("objectId")
    var objectId: String,
    @SerializedName("previewPath")
    var previewPath: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("bssData")
    var bssData: String,
    @SerializedName("uri")
    var uri: String,
    @SerializedName("type")
    var type: MediaType,
    @SerializedName("albumId")
    var albumId: String
)

/*
 * Media kinds, which Gson serializes as the lowercase strings photo and video.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

enum class MediaType {
    @SerializedName("photo")
    Photo,
    @SerializedName("video")
    Video
}

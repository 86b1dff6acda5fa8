/*
 * An immutable, Gson-mapped result of starting an upload: ids, the upload and finish URLs, the
 * chunk count and the largest allowed chunk size.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class MediaInitResult(
    @SerializedName("id")
    val id: Long,

    @SerializedName("uid")
    val uid: String,

    @SerializedName("uploadUrl")
    val uploadUrl: String,

    @SerializedName("finishUrl")
    val finishUrl: String,

    @SerializedName("chunksNumber")
    val chunksNumber: Int,

    @SerializedName("maxChunkSize")
    val maxChunkSize: Int
)

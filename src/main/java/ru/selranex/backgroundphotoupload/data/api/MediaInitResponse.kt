/*
 * Gson-mapped init reply carrying a list of chunk-upload descriptions.
 */
package ru.selranex.backgroundphotoupload.data.api

import com.google.gson.annotations.SerializedName

internal data class MediaInitResponse(
    @SerializedName("media") val media: List<ChunkUploadInfo>,
)

/*
 * Gson-mapped description of one media item's upload slot: chunk and finish URLs, the number of
 * chunks and the largest allowed chunk size.
 */
package ru.selranex.backgroundphotoupload.data.api

import com.google.gson.annotations.SerializedName

internal data class ChunkUploadInfo(
    @SerializedName("id") val id: String,
    @SerializedName("uid") val uid: String,
    @SerializedName("upload_url") val uploadUrl: String,
    @SerializedName("finish_url") val finishUrl: String,
    @SerializedName("chunks_number") val chunksNumber: Int,
    @SerializedName("max_chunk_size") val maxChunkSize: Int,
)

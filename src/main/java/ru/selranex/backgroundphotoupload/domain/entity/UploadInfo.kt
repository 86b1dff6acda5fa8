/*
 * Carries upload parameters, with each field bound by Gson @SerializedName to the JSON key of the
 * same name.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * All fields are var and remainingChunks is a MutableList, so an instance can be changed in place.
 */
data class UploadInfo(
        @SerializedName("hash") var hash: String,
        @SerializedName("uploadUrl") var uploadUrl: String,
        @SerializedName("finishUrl") var finishUrl: String,
        @SerializedName("chunkSize") var chunkSize: Int,
        @SerializedName("chunkNumber") var chunkNumber: Int,
        @SerializedName("remainingChunks") var remainingChunks: MutableList<Int>,
        @SerializedName("photoUuid") var photoUuid: String,
)

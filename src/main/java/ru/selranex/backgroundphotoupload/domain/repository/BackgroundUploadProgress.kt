/*
 * Carries one work's upload progress, serialized by Gson under the companion's key names.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import com.google.gson.annotations.SerializedName

internal data class BackgroundUploadProgress(
    @SerializedName(WORK_ID)
    val workId: String,
    @SerializedName(PROGRESS)
    val progress: Int
) {

    /**
     * A missing id becomes the string "null"; a missing or non-Int progress makes the cast throw.
     */
    constructor(properties: Map<String, Any?>) : this (
        properties[WORK_ID].toString(),
        properties[PROGRESS] as Int
    )

    companion object {
        const val WORK_ID = "workId"
        const val PROGRESS = "progress"
    }
}

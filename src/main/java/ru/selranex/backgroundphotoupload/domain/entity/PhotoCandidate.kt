/*
 * Holds one photo queued for upload. The SerializedName annotations fix its JSON keys, so renaming
 * a Kotlin property does not change the Gson format.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class PhotoCandidate(
    @SerializedName("uuid") var uuid: String,
    @SerializedName("objectId") var objectId: String,
    @SerializedName("originalObjectType") var originalObjectType: String,
    @SerializedName("objectType") var objectType: String,
    @SerializedName("albumCode") var albumCode: String,
    @SerializedName("filePath") var filePath: String,
    @SerializedName("status") var status: Int,
    @SerializedName("bssData") var bssData: String
) {
    /**
     * Builds a candidate from stored work info: sourcePhotoPath becomes filePath, and the work
     * status is converted into a PhotoStatus ordinal.
     */
    constructor(workInfo: RequestsStorageWorkInfo) : this(
        workInfo.photoUuid,
        workInfo.objectId,
        workInfo.originalObjectType,
        workInfo.objectType,
        workInfo.albumCode,
        workInfo.sourcePhotoPath,
        workStatusToPhotoStatus(workInfo.status),
        workInfo.bssData
    )
}

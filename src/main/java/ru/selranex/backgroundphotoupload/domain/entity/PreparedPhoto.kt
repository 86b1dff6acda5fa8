/*
 * Pairs a photo's identifying fields with its decoded Bitmap, the format to compress it with, and
 * whether it was scaled.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat

data class PreparedPhoto(
    var uuid: String,
    var objectId: String,
    var originalObjectType: String,
    var objectType: String,
    var albumCode: String,
    var sourceFilePath: String,
    var bssData: String,
    var image: Bitmap,
    var compressFormat: CompressFormat,
    var scaled: Boolean
) {
    /**
     * Copies every field of the candidate except status, taking filePath as sourceFilePath, then
     * adds the bitmap, compress format and scaled flag.
     */
    constructor(
        photo: PhotoCandidate,
        image: Bitmap,
        compressFormat: CompressFormat,
        scaled: Boolean
    ) : this(
        photo.uuid,
        photo.objectId,
        photo.originalObjectType,
        photo.objectType,
        photo.albumCode,
        photo.filePath,
        photo.bssData,
        image,
        compressFormat,
        scaled
    )
}

package ru.selranex.backgroundphotoupload.data.utils

import com.google.gson.annotations.SerializedName

/**
 * Options for media preparation, parsed from the JSON the native side passes to
 * MediaPrepareWrapper. A missing key leaves the default.
 */
data class MediaPrepareOptions(
    // Skips the photo side-length checks of ImagesUtils.checkBitmap
    @SerializedName("ignoreSideLimits")
    val ignoreSideLimits: Boolean = false,
)

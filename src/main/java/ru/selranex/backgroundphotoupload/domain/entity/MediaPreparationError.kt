/*
 * Reasons a media file can fail preparation, covering read, format, size, proportion and video
 * length errors.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

enum class MediaPreparationError {
    /**
     * Gson reads and writes these constants as the strings 0 to 10, so the annotated numbers
     * define the JSON, not the names or their order.
     */
    @SerializedName("0")
    ReadFileError,
    @SerializedName("1")
    InvalidFileFormat,
    @SerializedName("2")
    InvalidPhotoProportions,
    @SerializedName("3")
    PhotoSideTooSmall,
    @SerializedName("4")
    PhotoTooBig,
    @SerializedName("5")
    FileSizeTooSmall,
    @SerializedName("6")
    FileSizeTooBig,
    @SerializedName("7")
    VideoLengthTooSmall,
    @SerializedName("8")
    VideoLengthTooBig,
    @SerializedName("9")
    UnexpectedError,
    @SerializedName("10")
    GeneralVideoError
}

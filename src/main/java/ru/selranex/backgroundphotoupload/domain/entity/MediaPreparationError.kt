package ru.selranex.backgroundphotoupload.domain.entity

import j7.c_2

/**
 * Serialized as the numeric strings in the annotations, not by name or ordinal, so those keys must
 * stay fixed.
 */
enum class MediaPreparationError {
    @c_2("0")
    ReadFileError,
    @c_2("1")
    InvalidFileFormat,
    @c_2("2")
    InvalidPhotoProportions,
    @c_2("3")
    PhotoSideTooSmall,
    @c_2("4")
    PhotoTooBig,
    @c_2("5")
    FileSizeTooSmall,
    @c_2("6")
    FileSizeTooBig,
    @c_2("7")
    VideoLengthTooSmall,
    @c_2("8")
    VideoLengthTooBig,
    @c_2("9")
    UnexpectedError,
    @c_2("10")
    GeneralVideoError
}

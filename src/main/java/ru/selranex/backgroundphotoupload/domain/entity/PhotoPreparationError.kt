package ru.selranex.backgroundphotoupload.domain.entity

/**
 * Kinds of failure while preparing a source photo for upload.
 */
enum class PhotoPreparationError {
    // Some error occurred while opening or decompressing the file, perhaps the file is damaged.
    ReadFileError,

    // The source file is too large
    FileSizeTooBig,

    /*
        Invalid file format.
    */
    InvalidFileFormat,

    /*
        Invalid photo proportions.
    */
    InvalidPhotoProportions,

    /*
        The shortest side of the photo is too small
    */
    PhotoSideTooSmall,

    // Photo size is too large
    PhotoTooBig,

    // Some unexpected error during picture processing
    UnexpectedError,

    /**
     * Presumably raised when storage cannot hold the prepared file.
     */
    NotEnoughSpaceError;
}

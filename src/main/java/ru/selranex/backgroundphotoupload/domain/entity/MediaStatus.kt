/*
 * Media lifecycle states. Callers store their ordinals, so the order matters.
 */
package ru.selranex.backgroundphotoupload.domain.entity

enum class MediaStatus {
    Ready,
    ProcessingOnBackend,
    Invalid,
    Uploading,
    UploadingError,
    Uploaded,
    Deleted
}

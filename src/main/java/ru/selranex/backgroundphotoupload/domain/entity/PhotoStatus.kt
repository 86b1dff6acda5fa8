/*
 * Holds photo lifecycle states. PhotoCandidate keeps them as Int ordinals, so reordering entries
 * changes what existing values mean.
 */
package ru.selranex.backgroundphotoupload.domain.entity

enum class PhotoStatus {
    Ready,
    Invalid,
    Processing,
    UploadingError,
    Uploaded,
    Deleted,
    Unsaved
}

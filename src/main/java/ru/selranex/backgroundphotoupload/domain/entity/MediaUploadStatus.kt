/*
 * Lists upload outcomes; MediaNotFound has no matching MediaUploadResult subclass.
 */
package ru.selranex.backgroundphotoupload.domain.entity

enum class MediaUploadStatus() {
    UploadError,
    MediaUnsupported,
    MediaNotFound,
    Success
}

/*
 * Represents an upload outcome: each subclass fixes its MediaUploadStatus.
 */
package ru.selranex.backgroundphotoupload.domain.entity

sealed class MediaUploadResult(val status: MediaUploadStatus) {
    class Success: MediaUploadResult(status = MediaUploadStatus.Success)
    /**
     * Only this outcome carries a preparation error.
     */
    class MediaUnsupported(val error: MediaPreparationError): MediaUploadResult(MediaUploadStatus.MediaUnsupported)
    class UploadError: MediaUploadResult(MediaUploadStatus.UploadError)
}

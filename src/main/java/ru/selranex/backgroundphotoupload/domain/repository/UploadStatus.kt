package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult

/**
 * Data class with status of finished upload request.
 * @param requestUUID is unique identifier for request.
 * @param result of upload process.
 */
public data class UploadStatus(
    val requestUUID: UUID,
    val result: MediaUploadResult
)

package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

/**
 * Data class with status of upload process.
 * @param requestUUID is unique identifier for request.
 * @param progress value for requested photo.
 */
public data class UploadProgress(
    val requestUUID: UUID,
    val progress: Int
)

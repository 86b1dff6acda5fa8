/*
 * Holds one media upload request whose fields are fixed, except status and uploadInfo, which can
 * be changed in place.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import java.util.UUID

/**
 * Equality, hashing and copy cover every constructor field, including the mutable status and
 * uploadInfo.
 */
internal data class MediaUploadRequest(
    override val id: UUID,
    override val timestamp: Long,
    override val priority: UploadPriority,
    override var status: UploadRequestStatus,
    override val uri: String,
    override val type: MediaType,
    override val token: String,
    override val persistent: Boolean,
    override var uploadInfo: MediaUploadInfo? = null,
    override val initData: Map<String, String> = emptyMap()
) : IMediaUploadRequest

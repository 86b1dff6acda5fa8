/*
 * Describes a media upload request; only status and uploadInfo are mutable.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import java.util.UUID

interface IMediaUploadRequest {

    val id: UUID

    val timestamp: Long

    var status: UploadRequestStatus

    val token: String

    val uri: String

    val type: MediaType

    val initData: Map<String, String>

    val persistent: Boolean

    val priority: UploadPriority

    /**
     * isInitialized is true only when uploadInfo has a non-empty uploadUrl; null info or url
     * counts as length zero.
     */
    var uploadInfo: MediaUploadInfo?

    val isInitialized: Boolean
        get() = uploadInfo?.uploadUrl?.length ?: 0 > 0

    val isFinished: Boolean
        get() =
            status == UploadRequestStatus.Done ||
                    status == UploadRequestStatus.Canceled ||
                    status == UploadRequestStatus.Unsupported
}

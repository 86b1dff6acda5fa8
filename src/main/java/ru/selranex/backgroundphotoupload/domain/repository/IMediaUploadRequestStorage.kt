/*
 * Persists upload requests by id, records whether each ended done, failed or canceled, and lists
 * those still pending.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.entity.IMediaUploadRequest

interface IMediaUploadRequestStorage {

    /**
     * The nullable result allows for an id with no stored request.
     */
    fun getRequest(requestId: UUID): IMediaUploadRequest?

    fun getPendingRequests(): List<IMediaUploadRequest>

    fun requestIsCanceled(requestId: UUID): Boolean

    suspend fun addRequest(request: IMediaUploadRequest)

    suspend fun removeRequest(requestId: UUID)

    suspend fun markRequestAsDone(requestId: UUID)

    suspend fun markRequestAsFailed(requestId: UUID)

    suspend fun markRequestAsCanceled(requestId: UUID)

    suspend fun syncRequest(request: IMediaUploadRequest)
}

/*
 * Keeps one record per upload work, keyed by UUID. The mark methods move a record through the
 * WorkStatus states, and the getters query records by status, by candidate id or by object id.
 * Every write is suspending, while reads and the cancellation check are plain calls.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo

interface IPhotoUploadWorkInfoStorage {

    /**
     * Work statuses
     * @Added Work is added to schedule.
     * @InProgress Work is running/not finished.
     * @Failed Work is failed.
     * @Canceled Work is cancelled.
     * @Done Work is succeeded.
     */
    enum class WorkStatus {
        Added,
        InProgress,
        Failed,
        Canceled,
        Done,
        Unsupported
    }

    suspend fun markWorkInProgress(id: UUID)

    suspend fun markWorkAsFailed(id: UUID)

    suspend fun markWorkAsDone(id: UUID)

    suspend fun markWorkAsCanceled(id: UUID)

    suspend fun markWorkAsInvalid(id: UUID)

    suspend fun removeWorkInfo(id: UUID)

    /**
     * The signature allows null for uploadInfo.
     */
    suspend fun updateUploadInfo(id: UUID, uploadInfo: UploadInfo?)

    /**
     * Nullable, since no record may exist for the id.
     */
    fun getWorkInfoById(id: UUID): RequestsStorageWorkInfo?

    fun getWorkInfoByCandidateUuid(candidateId: String): RequestsStorageWorkInfo?
    fun getPendingWorkInfosForObjectId(objectId: String, token: AuthToken): List<RequestsStorageWorkInfo>
    /**
     * Lists the works to run again; the implementation decides which statuses qualify.
     */
    fun getWorksForRestart(): List<RequestsStorageWorkInfo>

    fun getFinishedWorks(): List<RequestsStorageWorkInfo>

    fun getAddedWorks(): List<RequestsStorageWorkInfo>

    fun getPendingWorks(): List<RequestsStorageWorkInfo>

    fun getWorksInProgress(): List<RequestsStorageWorkInfo>

    fun getFailedWorks(): List<RequestsStorageWorkInfo>

    /**
     * A non-suspending check that plain code can call to see whether a work was cancelled.
     */
    fun workIsCancelled(id: UUID): Boolean

    suspend fun addWorkInfo(workInfo: RequestsStorageWorkInfo)

}

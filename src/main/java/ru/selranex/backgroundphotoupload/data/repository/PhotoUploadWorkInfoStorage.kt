/*
 * Keeps upload work records in SharedPreferences: each record is JSON stored under its UUID
 * string, and a string set under one fixed key indexes every id. Readers walk that index, parse
 * each record, filter by status, token or object, and sort by timestamp. Writers take a coroutine
 * mutex, apply all changes through one editor and commit synchronously. Status changes share one
 * private helper that never moves a record out of Canceled, so cancellation sticks. Records that
 * are missing or fail to parse are treated as absent.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.SharedPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.backgroundphotoupload.domain.entity.requestsStorageWorkInfoFromJson
import ru.selranex.backgroundphotoupload.domain.entity.requestsStorageWorkToJson
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log
import java.util.UUID

/**
 * Reads take no lock; they see whatever the last committed edit left.
 */
class PhotoUploadWorkInfoStorage(
    private val sharedPreferences: SharedPreferences
) : IPhotoUploadWorkInfoStorage {

    companion object {
        /**
         * Record keys are UUID strings, so this fixed index key sits beside them in the same
         * preferences file.
         */
        const val SHARED_PREFERENCES_WORK_INFOS_IDS_KEY = "PhotoUploadWorkInfoIds"

        const val TAG = "Grym/MediaUpload/WInf"
    }

    // Serializes all modifications of the stored work infos
    private val mutex = Mutex()

    /**
     * An absent index gives an empty set, so every status query then returns an empty list.
     */
    private fun getIds(): Set<UUID> {
        return sharedPreferences.getStringSet(SHARED_PREFERENCES_WORK_INFOS_IDS_KEY, null)
            .orEmpty()
            .map { UUID.fromString(it) }
            .toSet()
    }

    /**
     * Returns null both for a missing key and for unparseable JSON, so callers cannot tell the two
     * apart.
     */
    override fun getWorkInfoById(id: UUID): RequestsStorageWorkInfo? {
        val preferences = sharedPreferences
        val objectJson = preferences.getString(id.toString(), null)
        if (objectJson == null) {
            Log.i(TAG, "No WorkInfo by id: $id")
            return null
        }
        return try {
            requestsStorageWorkInfoFromJson(objectJson)
        } catch (e: Exception) {
            Log.i(TAG, "Can't parse saved job: ${e.message}")
            return null
        }
    }

    override fun getWorkInfoByCandidateUuid(candidateId: String): RequestsStorageWorkInfo? {
        // The sequence is lazy, so records are parsed one at a time and the search stops at the
        // first match. Unreadable entries become null and fail the comparison.
        return getIds().asSequence().map {
            getWorkInfoById(it)
        }.find {
            it?.candidateUuid == candidateId
        }
    }

    /**
     * Failed counts as pending here alongside InProgress and Added. Unsupported, set by
     * markWorkAsInvalid, appears in none of the status queries in this class.
     */
    override fun getPendingWorks(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(
                IPhotoUploadWorkInfoStorage.WorkStatus.InProgress,
                IPhotoUploadWorkInfoStorage.WorkStatus.Added,
                IPhotoUploadWorkInfoStorage.WorkStatus.Failed
            )
        )
    }

    override fun getFinishedWorks(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(
                IPhotoUploadWorkInfoStorage.WorkStatus.Canceled,
                IPhotoUploadWorkInfoStorage.WorkStatus.Done
            )
        )
    }

    /**
     * Uses the same single status as getFailedWorks, so both return the same records.
     */
    override fun getWorksForRestart(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(
                IPhotoUploadWorkInfoStorage.WorkStatus.Failed
            )
        )
    }

    override fun getFailedWorks(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(
                IPhotoUploadWorkInfoStorage.WorkStatus.Failed
            )
        )
    }

    override fun getWorksInProgress(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(IPhotoUploadWorkInfoStorage.WorkStatus.InProgress)
        )
    }

    override fun getAddedWorks(): List<RequestsStorageWorkInfo> {
        return workInfosByStatus(
            listOf(IPhotoUploadWorkInfoStorage.WorkStatus.Added)
        )
    }

    override suspend fun updateUploadInfo(id: UUID, uploadInfo: UploadInfo?) {
        Log.d(TAG, "Update on $id uploadInfo $uploadInfo")
        mutex.withLock {
            val editor = sharedPreferences.edit()
            // The record is read inside the lock, so this read-modify-write cannot interleave with
            // other locked writers. An unknown id writes nothing.
            val workInfo = getWorkInfoById(id) ?: return@withLock
            workInfo.uploadInfo = uploadInfo
            editor.putString(id.toString(), requestsStorageWorkToJson(workInfo))
            editor.commit()
        }
    }

    override suspend fun addWorkInfo(workInfo: RequestsStorageWorkInfo) {
        Log.i(TAG, "Add ${workInfo.id}")
        mutex.withLock {
            val editor = sharedPreferences.edit()
            // The stored set is copied before adding, so the instance held by preferences is not
            // changed in place. Example: index {a} plus b writes {a, b}; with no index yet it
            // writes {b}. A duplicate id leaves the set unchanged, and its JSON is overwritten.
            val ids = sharedPreferences
                .getStringSet(SHARED_PREFERENCES_WORK_INFOS_IDS_KEY, null)
                ?.toMutableSet()
                ?.apply {
                    add(workInfo.id.toString())
                } ?: setOf(workInfo.id.toString())
            editor.putStringSet(SHARED_PREFERENCES_WORK_INFOS_IDS_KEY, ids)
            val workInfoJson = requestsStorageWorkToJson(workInfo)
            Log.d(TAG, "Add workInfo: ${workInfo.id}")
            editor.putString(workInfo.id.toString(), workInfoJson)
            editor.commit()
        }
    }

    override suspend fun removeWorkInfo(id: UUID) {
        Log.i(TAG, "Remove $id")
        mutex.withLock {
            val editor = sharedPreferences.edit()
            val sharedWorkInfoIds = sharedPreferences
                .getStringSet(SHARED_PREFERENCES_WORK_INFOS_IDS_KEY, null)
                ?.toMutableSet()
            sharedWorkInfoIds?.remove(id.toString())
            // With no index present this puts null, which SharedPreferences treats as removing the
            // key. The record key is removed in every case.
            editor.putStringSet(
                SHARED_PREFERENCES_WORK_INFOS_IDS_KEY,
                sharedWorkInfoIds
            )
            Log.d(TAG, "Remove workInfo: $id")
            editor.remove(id.toString())
            editor.commit()
        }
    }

    override fun getPendingWorkInfosForObjectId(
        objectId: String,
        token: AuthToken
    ): List<RequestsStorageWorkInfo> {
        val ids =
            sharedPreferences.getStringSet(SHARED_PREFERENCES_WORK_INFOS_IDS_KEY, null)
                ?: return emptyList()
        return ids
            .map { UUID.fromString(it) }
            .mapNotNull { id ->
                getWorkInfoById(
                    id
                )
            }
            .filterNot {
                // Only Canceled and Done are excluded, so Failed and Unsupported records are still
                // returned when both the token and the objectId match.
                it.status == IPhotoUploadWorkInfoStorage.WorkStatus.Canceled
                        || it.status == IPhotoUploadWorkInfoStorage.WorkStatus.Done
                        || it.token != token.authToken
                        || it.objectId != objectId

            }
            .sortedBy {
                // Oldest first; for example, timestamps 30 and 10 come back ordered 10, 30.
                it.timestamp
            }
    }

    /**
     * The index set has no defined order, so sorting by timestamp gives callers a stable order.
     */
    private fun workInfosByStatus(statuses: List<IPhotoUploadWorkInfoStorage.WorkStatus>): List<RequestsStorageWorkInfo> {
        return getIds()
            .mapNotNull {
                getWorkInfoById(it)
            }
            .filter { statuses.contains(it.status) }
            .toList()
            .sortedBy {
                it.timestamp
            }
    }

    /**
     * Takes no lock itself; every caller in this class wraps it in the mutex. Canceled is
     * terminal: markWorkAsDone on a canceled record leaves it Canceled and writes nothing.
     */
    private fun updateWorkInfoStatus(id: UUID, status: IPhotoUploadWorkInfoStorage.WorkStatus) {
        val editor = sharedPreferences.edit()
        val workInfo = getWorkInfoById(id) ?: return

        if (workInfo.status == IPhotoUploadWorkInfoStorage.WorkStatus.Canceled)
            return

        workInfo.status = status
        val workInfoJson = requestsStorageWorkToJson(workInfo)
        editor.putString(id.toString(), workInfoJson)
        editor.commit()
    }

    override suspend fun markWorkAsCanceled(id: UUID) {
        Log.i(TAG, "Mark $id canceled")
        mutex.withLock {
            updateWorkInfoStatus(id, IPhotoUploadWorkInfoStorage.WorkStatus.Canceled)
        }
    }

    override suspend fun markWorkAsDone(id: UUID) {
        Log.i(TAG, "Mark $id done")
        mutex.withLock {
            updateWorkInfoStatus(id, IPhotoUploadWorkInfoStorage.WorkStatus.Done)
        }
    }

    override suspend fun markWorkAsFailed(id: UUID) {
        Log.i(TAG, "Mark $id failed")
        mutex.withLock {
            updateWorkInfoStatus(id, IPhotoUploadWorkInfoStorage.WorkStatus.Failed)
        }
    }

    override suspend fun markWorkAsInvalid(id: UUID) {
        Log.i(TAG, "Mark $id invalid")
        mutex.withLock {
            updateWorkInfoStatus(id, IPhotoUploadWorkInfoStorage.WorkStatus.Unsupported)
        }
    }

    override suspend fun markWorkInProgress(id: UUID) {
        Log.i(TAG, "Mark $id in progress")
        mutex.withLock {
            updateWorkInfoStatus(id, IPhotoUploadWorkInfoStorage.WorkStatus.InProgress)
        }
    }

    /**
     * A missing or unparseable record counts as cancelled, so work whose record has been removed
     * reads as cancelled.
     */
    override fun workIsCancelled(id: UUID): Boolean {
        val workInfo = getWorkInfoById(id)
        return workInfo == null
                || workInfo.status == IPhotoUploadWorkInfoStorage.WorkStatus.Canceled
    }
}

/*
 * Keeps media upload requests in an in-memory map keyed by id, and mirrors persistent requests
 * into SharedPreferences as a set of saved ids plus one JSON string per id. The constructor
 * reloads every saved request into the map, so later reads come from memory. Suspending methods
 * that change state run under one mutex and write with synchronous commits. Status changes all go
 * through updateRequestStatus, which rewrites JSON only when the status really changes, while the
 * read methods don't take the mutex.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.selranex.backgroundphotoupload.domain.entity.IMediaUploadRequest
import ru.selranex.backgroundphotoupload.domain.entity.UploadRequestStatus
import ru.selranex.backgroundphotoupload.domain.entity.requestFromJson
import ru.selranex.backgroundphotoupload.domain.entity.requestToJson
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.logging.Log

class MediaUploadRequestStorage(private val sharedPreferences: SharedPreferences) : IMediaUploadRequestStorage {

    // Копия запросов в оперативной памяти; постоянные запросы также хранятся в SharedPreferences.
    private val requestMap: MutableMap<UUID, IMediaUploadRequest> = mutableMapOf()
    private val mutex = Mutex()

    init {
        // The map is still empty here, so getRequest reads each id from SharedPreferences; ids
        // whose JSON is missing or unparsable are skipped but stay in the saved id set.
        getSavedIds().forEach { uuid: UUID ->
            getRequest(uuid)?.also {
                // Загружаем сохранённые запросы в оперативную память
                requestMap[it.id] = it
            }
        }
    }

    /**
     * Yields an empty set when the id set has never been written.
     */
    private fun getSavedIds(): Set<UUID> =
        sharedPreferences.getStringSet(SHARED_PREFERENCES_REQUEST_IDS_KEY, null)
            ?.let { toUUIDSet(it) } ?: emptySet()

    private fun toStringSet(set: Set<UUID>): Set<String> = set.map { it.toString() }.toSet()

    private fun toUUIDSet(set: Set<String>): Set<UUID> = set.map { UUID.fromString(it) }.toSet()

    /**
     * Callers hold the mutex. Unknown ids are ignored, and the request object is changed in place;
     * for example, marking a Failed request as Failed again writes nothing.
     */
    private fun updateRequestStatus(requestId: UUID, status: UploadRequestStatus) {
        val oridingRequest = requestMap[requestId] ?: return
        if (oridingRequest.status != status) {
            oridingRequest.status = status
            requestMap[requestId] = oridingRequest
            if (oridingRequest.persistent) {
                sharedPreferences.edit(commit = true) {
                    putString(requestId.toString(), requestToJson(oridingRequest))
                }
            }
        }
    }

    override suspend fun addRequest(request: IMediaUploadRequest) {
        Log.i(TAG, "Add request ${request.id}")
        mutex.withLock {
            requestMap[request.id] = request
            if (request.persistent) {
                sharedPreferences.edit(commit = true) {
                    // A new set is built from the current ids instead of changing the one
                    // getStringSet returned. Adding an existing id leaves the set unchanged and
                    // overwrites that id's JSON.
                    putStringSet(SHARED_PREFERENCES_REQUEST_IDS_KEY, getSavedIds().toMutableSet().apply { add(request.id) }.let { toStringSet(it) })
                    putString(request.id.toString(), requestToJson(request))
                }
            }
        }
    }

    /**
     * Done and Canceled requests are left out; Added, InProgress and Failed ones count as pending.
     */
    override fun getPendingRequests(): List<IMediaUploadRequest> {
        val pedingRequestStatuses =
            setOf(
                UploadRequestStatus.InProgress,
                UploadRequestStatus.Added,
                UploadRequestStatus.Failed,
            )
        return requestMap.filter { entry ->
            pedingRequestStatuses.contains(entry.value.status)
        }.values.toList()
    }

    /**
     * A map miss falls back to SharedPreferences; the parsed request is returned without being put
     * into the map, and parse errors are logged and give null.
     */
    override fun getRequest(requestId: UUID): IMediaUploadRequest? =
        if (requestMap.containsKey(requestId)) {
            requestMap[requestId]
        } else {
            val json = sharedPreferences.getString(requestId.toString(), null)
            if (json == null) {
                Log.i(TAG, "No request by id: $requestId")
                null
            } else {
                try {
                    requestFromJson(json)
                } catch (e: Exception) {
                    Log.i(TAG, "Can't parse saved request: ${e.message}")
                    null
                }
            }
        }

    override suspend fun markRequestAsCanceled(requestId: UUID) {
        Log.i(TAG, "Mark $requestId as canceled")
        mutex.withLock { updateRequestStatus(requestId, UploadRequestStatus.Canceled) }
    }

    override suspend fun markRequestAsDone(requestId: UUID) {
        Log.i(TAG, "Mark $requestId as done")
        mutex.withLock { updateRequestStatus(requestId, UploadRequestStatus.Done) }
    }

    override suspend fun markRequestAsFailed(requestId: UUID) {
        Log.i(TAG, "Mark $requestId as failed")
        mutex.withLock { updateRequestStatus(requestId, UploadRequestStatus.Failed) }
    }

    override suspend fun removeRequest(requestId: UUID) {
        Log.i(TAG, "Remove request $requestId")
        mutex.withLock {
            // Only a request found in the map and marked persistent has its id and JSON removed
            // from SharedPreferences.
            requestMap.remove(requestId)?.let {
                if (it.persistent) {
                    sharedPreferences.edit(commit = true) {
                        putStringSet(SHARED_PREFERENCES_REQUEST_IDS_KEY, getSavedIds().toMutableSet().apply { remove(requestId) }.let { toStringSet(it) })
                        remove(requestId.toString())
                    }
                }
            }
        }
    }

    /**
     * An unknown or unreadable id gives false.
     */
    override fun requestIsCanceled(requestId: UUID): Boolean =
        getRequest(requestId)?.status == UploadRequestStatus.Canceled

    /**
     * Unlike addRequest, this doesn't touch the saved id set, so a persistent request synced
     * without being added first gets its JSON written but isn't reloaded by the constructor.
     */
    override suspend fun syncRequest(request: IMediaUploadRequest) {
        Log.i(TAG, "Sync request ${request.id}")
        mutex.withLock {
            requestMap[request.id] = request
            if (request.persistent) {
                sharedPreferences.edit(commit = true) {
                    putString(request.id.toString(), requestToJson(request))
                }
            }
        }
    }

    companion object {
        const val TAG = "Grym/MediaUploadRequestStorage"

        /**
         * Holds the id set; each request's JSON is stored under its own UUID string.
         */
        const val SHARED_PREFERENCES_REQUEST_IDS_KEY = "MediaUploadRequestIds"
    }
}

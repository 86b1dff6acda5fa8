/*
 * Runs photo uploads as WorkManager jobs, keeps a stored record for each one and turns WorkManager
 * state changes into callbacks on a weakly held wrapper. addUploadWork stores a
 * RequestsStorageWorkInfo with status Added, attaches a LiveData observer and then enqueues the
 * worker; addObservesToPendingWorks attaches observers again for pending stored works. Cancel and
 * stop check both the stored status and WorkManager's state, then either clean up at once or mark
 * the record and leave the final callback to the observer. Saved BSS events for a photo are
 * flushed through the wrapper on every observed change and on each cleanup path, and every wrapper
 * callback is skipped once the wrapper has been collected.
 */
package ru.selranex.backgroundphotoupload.data.platform

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.Closeable
import java.lang.ref.WeakReference
import java.util.UUID
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.StoredPhoto
import ru.selranex.backgroundphotoupload.domain.platform.IBackgroundPhotoUploadWorkManager
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoPool
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage.WorkStatus
import ru.selranex.logging.Log

/**
 * Holds the wrapper only through WeakReference parameters, so callbacks stop when the wrapper is
 * collected, while storage and photo-pool cleanup still run.
 */
class BackgroundPhotoUploadWorkManager(
    private val context: Context,
    private val photoUploadWorkInfoStorage: IPhotoUploadWorkInfoStorage,
    private val bssEventsStorage: IBssEventsStorage,
    private val photoPool: IPhotoPool
) : IBackgroundPhotoUploadWorkManager {

    /**
     * Used only by the observer, to report an error for a work that is still ENQUEUED when there
     * is no active network.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun addObservesToPendingWorks(photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>) {
        // Each pending stored work gets a fresh observer, so its final state is still delivered to
        // the given wrapper.
        photoUploadWorkInfoStorage.getPendingWorks().forEach { addObserver(photoUploadWrapper, it.id) }
    }

    override suspend fun addUploadWork(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        photo: StoredPhoto,
        auth: AuthToken,
        backendParams: BackendParams,
        currTime: Long
    ): UUID {
        // The worker id is the key shared by WorkManager, the stored record, the observer and the
        // returned UUID.
        val work = PhotoUploadWork(photo, auth, backendParams)

        val uploadRequestWorkInfo = RequestsStorageWorkInfo(
            work.worker.id, WorkStatus.Added, currTime,
            photo.objectId, photo.originalObjectType, photo.objectType,
            photo.albumCode, photo.uuid, photo.filePath, photo.sourceFilePath, auth.authToken, photo.bssData,
        )
        // The record is written before the observer and the enqueue, because onChanged looks the
        // record up by id and returns early if it is missing.
        photoUploadWorkInfoStorage.addWorkInfoToStorage(uploadRequestWorkInfo)

        // addObserver registers on the main dispatcher, so registration may land after enqueue;
        // LiveData hands the latest value to a new observer, so no state is lost.
        addObserver(photoUploadWrapper, work.worker.id)

        Log.d(TAG, "Enqueue upload work: ${work.worker.id} for ${photo.sourceFilePath}")
        WorkManager.getInstance(context).enqueue(work.worker)
        return work.worker.id
    }

    override suspend fun cancelUploadWork(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo
    ) {
        // Works that are Added or Failed are cancelled and cleaned up in the caller's coroutine,
        // without asking WorkManager for their state.
        if (workFailedOrNotStarted(workInfo)) {
            Log.d(TAG, "Cancel failed or not started work: ${workInfo.id}")
            WorkManager.getInstance(context).cancelWorkById(workInfo.id)
            removeWorkInfoAndEmitCanceled(photoUploadWrapper, workInfo)
            return
        }

        // Every other case runs in a detached coroutine, so this method returns before the outcome
        // is known.
        CoroutineScope(Dispatchers.Default).launch {
            val workInfoFromStorage = photoUploadWorkInfoStorage.getWorkInfoById(workInfo.id) ?: return@launch

            // A Canceled mark means an earlier cancel is already waiting for the observer's
            // CANCELLED branch to finish the cleanup.
            if (workInfoFromStorage.status == WorkStatus.Canceled) {
                Log.d(TAG, "Work ${workInfo.id} already marked as canceled, waiting")
                return@launch
            }

            try {
                // Any exception from the lookup or await skips the rest of the try and falls to
                // the cleanup after the catch, as if the work were gone.
                val workManagerWorkInfo = WorkManager.getInstance(context).getWorkInfoById(workInfo.id).await()
                val state = workManagerWorkInfo.state
                // A finished work will not change again, so its record and photo are removed here.
                if (state.isFinished) {
                    Log.d(TAG, "Work ${workInfo.id} already finished and can be removed")
                    removeWorkInfoAndEmitCanceled(photoUploadWrapper, workInfo)
                    return@launch
                }

                Log.d(TAG, "Cancel not finished work: ${workInfo.id}, state: $state")
                // The mark is written before cancelling so the observer's CANCELLED branch reads
                // Canceled and takes the cancel path, not the stop path.
                photoUploadWorkInfoStorage.markWorkAsCanceled(workInfo.id)
                WorkManager.getInstance(context).cancelWorkById(workInfo.id)

                // An ENQUEUED or BLOCKED work never started, so cleanup happens now instead of
                // waiting for the observer.
                if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.BLOCKED) {
                    Log.d(TAG, "Remove not started canceled work ${workInfo.id}")
                    removeWorkInfoAndEmitCanceled(photoUploadWrapper, workInfo)
                    return@launch
                }
                // A running work is left to the observer: its CANCELLED branch emits the cancel
                // with any progress response and removes the record.
                return@launch
            } catch (ignored: Exception) {
                // falls through to remove the work info
            }

            // Reached only when the try block threw.
            Log.d(TAG, "Work ${workInfo.id} was removed by WorkManager")
            removeWorkInfoAndEmitCanceled(photoUploadWrapper, workInfo)
        }
    }

    override suspend fun stopUploadWork(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo
    ) {
        // Mirrors cancelUploadWork, but for Added or Failed works it still emits a cancel, while
        // the later paths emit an upload error.
        if (workFailedOrNotStarted(workInfo)) {
            Log.d(TAG, "Stop failed or not started work: ${workInfo.id}")
            WorkManager.getInstance(context).cancelWorkById(workInfo.id)
            removeWorkInfoAndEmitCanceled(photoUploadWrapper, workInfo)
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            val workInfoFromStorage = photoUploadWorkInfoStorage.getWorkInfoById(workInfo.id) ?: return@launch

            // A Stopped mark means an earlier stop is already waiting for the observer's CANCELLED
            // branch.
            if (workInfoFromStorage.status == WorkStatus.Stopped) {
                Log.d(TAG, "Work ${workInfo.id} already marked as stopped, waiting")
                return@launch
            }

            try {
                val workManagerWorkInfo = WorkManager.getInstance(context).getWorkInfoById(workInfo.id).await()
                val state = workManagerWorkInfo.state
                if (state.isFinished) {
                    Log.d(TAG, "Work ${workInfo.id} already finished and can be removed")
                    removeWorkInfoAndEmitFailed(photoUploadWrapper, workInfo)
                    return@launch
                }

                Log.d(TAG, "Stop not finished work: ${workInfo.id}, state: $state")
                // The Stopped mark makes the observer's CANCELLED branch emit an error instead of
                // a cancel.
                photoUploadWorkInfoStorage.markWorkAsStopped(workInfo.id)
                WorkManager.getInstance(context).cancelWorkById(workInfo.id)

                if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.BLOCKED) {
                    Log.d(TAG, "Remove photo and send bss for not started stopped work ${workInfo.id}")
                    // Unlike removeWorkInfoAndEmitFailed, this path leaves the record, now marked
                    // Stopped, in storage.
                    emitFailedSendBssAndRemovePhoto(photoUploadWrapper, workInfo)
                    return@launch
                }
                return@launch
            } catch (ignored: Exception) {
                // falls through to remove the work info
            }

            Log.d(TAG, "Work ${workInfo.id} was removed by WorkManager")
            removeWorkInfoAndEmitFailed(photoUploadWrapper, workInfo)
        }
    }

    /**
     * Order: error callback, BSS flush, photo removal, then deletion of the stored record.
     */
    private suspend fun removeWorkInfoAndEmitFailed(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo
    ) {
        emitFailedSendBssAndRemovePhoto(photoUploadWrapper, workInfo)
        photoUploadWorkInfoStorage.removeWorkInfo(workInfo.id)
    }

    /**
     * Removes the photo file from the pool but does not touch the stored record.
     */
    private suspend fun emitFailedSendBssAndRemovePhoto(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo
    ) {
        photoUploadWrapper.get()?.emitPhotoUploadError(workInfo.objectId, workInfo.photoUuid, workInfo.bssData)

        sendSavedBssEvents(photoUploadWrapper, workInfo.photoUuid, workInfo.bssData)
        photoPool.removePhoto(workInfo.storedPhotoPath)
    }

    /**
     * Deletes the record before the photo, after the cancel callback and the BSS flush.
     */
    private suspend fun removeWorkInfoAndEmitCanceled(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo
    ) {
        photoUploadWrapper.get()?.emitPhotoUploadCanceled(workInfo.objectId, workInfo.photoUuid, "")

        sendSavedBssEvents(photoUploadWrapper, workInfo.photoUuid, workInfo.bssData)
        photoUploadWorkInfoStorage.removeWorkInfo(workInfo.id)
        photoPool.removePhoto(workInfo.storedPhotoPath)
    }

    /**
     * Observers are attached on the main dispatcher because LiveData only accepts observeForever
     * on the main thread; any exception during registration is only logged.
     */
    private fun addObserver(photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>, workId: UUID) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId)
                liveData
                    .observeForever(object : Observer<WorkInfo> {
                        override fun onChanged(value: WorkInfo) {
                            val workManagerWorkInfo = value
                            // check that photoUploadWrapper exists
                            if (photoUploadWrapper.get() == null) return

                            // The record is read again on each change, so marks written later by
                            // cancel or stop are seen.
                            val workInfo = photoUploadWorkInfoStorage.getWorkInfoById(workManagerWorkInfo.id) ?: return
                            // Saved BSS events are flushed on every state change, in the
                            // background.
                            CoroutineScope(Dispatchers.Default).launch {
                                sendSavedBssEvents(photoUploadWrapper, workInfo.photoUuid, workInfo.bssData)
                            }
                            // Unfinished states keep the observer attached. An ENQUEUED work with
                            // no active network gets an error callback but stays enqueued, so a
                            // later success is still reported.
                            if (!workManagerWorkInfo.state.isFinished) {
                                // if work not started after adding and there is no network
                                if (workManagerWorkInfo.state == WorkInfo.State.ENQUEUED &&
                                    connectivityManager.activeNetwork == null
                                ) {
                                    Log.d(TAG, "No network after work enqueue for id: $workId")
                                    photoUploadWrapper.get()?.emitPhotoUploadError(
                                        workInfo.objectId,
                                        workInfo.photoUuid,
                                        workInfo.bssData
                                    )
                                }
                                return
                            }

                            // use removes the observer once a finished state has been handled,
                            // even if a callback throws.
                            ObserverRemover(liveData, this).use {
                                when (workManagerWorkInfo.state) {
                                    WorkInfo.State.SUCCEEDED -> {
                                        Log.d(TAG, "Work $workId succeeded")
                                        // A missing "uploadResponse" key gives null, which
                                        // toString turns into the text "null".
                                        photoUploadWrapper.get()?.emitPhotoUploaded(
                                            workInfo.objectId, workInfo.photoUuid,
                                            workManagerWorkInfo.outputData.keyValueMap["uploadResponse"].toString(),
                                            workInfo.bssData
                                        )
                                        // On success only the record is deleted; the photo pool is
                                        // not touched here.
                                        CoroutineScope(Dispatchers.Default).launch {
                                            photoUploadWorkInfoStorage.removeWorkInfo(workInfo.id)
                                        }
                                    }
                                    // The record of a failed work stays in storage.
                                    WorkInfo.State.FAILED -> {
                                        Log.d(TAG, "Work $workId failed")
                                        photoUploadWrapper.get()?.emitPhotoUploadError(
                                            workInfo.objectId, workInfo.photoUuid, workInfo.bssData
                                        )
                                    }
                                    WorkInfo.State.CANCELLED -> {
                                        // Stopped is set only by stopUploadWork, so it tells a
                                        // stop apart from a cancel; any other status is treated as
                                        // a cancel.
                                        if (workInfo.status == WorkStatus.Stopped) {
                                            Log.d(TAG, "Work $workId stopped")
                                            photoUploadWrapper.get()?.emitPhotoUploadError(
                                                workInfo.objectId, workInfo.photoUuid, workInfo.bssData
                                            )
                                        } else {
                                            Log.d(TAG, "Work $workId canceled")
                                            // An empty progress map gives an empty response; a
                                            // non-empty map without "uploadResponse" gives "null".
                                            val uploadResponse =
                                                if (workManagerWorkInfo.progress.keyValueMap.isNotEmpty())
                                                    workManagerWorkInfo.progress.keyValueMap["uploadResponse"].toString()
                                                else ""
                                            photoUploadWrapper.get()?.emitPhotoUploadCanceled(
                                                workInfo.objectId, workInfo.photoUuid, uploadResponse
                                            )
                                            CoroutineScope(Dispatchers.Default).launch {
                                                photoUploadWorkInfoStorage.removeWorkInfo(workInfo.id)
                                            }
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    })
            } catch (e: Exception) {
                Log.e(TAG, "Trying to create duplicate observer", e)
            }
        }
    }

    /**
     * Returns early while the wrapper is gone, so the stored events are kept for a later call.
     */
    private suspend fun sendSavedBssEvents(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        photoUuid: String, bssData: String
    ) {
        // check that photoUploadWrapper exists
        if (photoUploadWrapper.get() == null) return

        // Each event is sent with the record's bssData and then deleted, one at a time.
        bssEventsStorage.getEventsForPhotoUuid(photoUuid).forEach {
            photoUploadWrapper.get()?.sendBssEvent(it, bssData)
            bssEventsStorage.removeEvent(it.id)
        }
    }

    companion object {
        const val TAG = "Grym/BgPhotoUpload/WM"

        /**
         * Statuses for which cancel and stop clean up at once, without querying WorkManager.
         */
        fun workFailedOrNotStarted(workInfo: RequestsStorageWorkInfo) =
            workInfo.status == WorkStatus.Failed || workInfo.status == WorkStatus.Added

        /**
         * Wraps an observer and its LiveData so that use detaches the observer when the block
         * ends.
         */
        class ObserverRemover (
            private val liveData: LiveData<WorkInfo>,
            private val observer: Observer<WorkInfo>
        ): Closeable {
            override fun close() {
                liveData.removeObserver(observer)
            }
        }
    }
}

/*
 * Records media upload requests in work storage, passes their ids to an upload queue, and reports
 * each outcome and each progress value back through a weakly held wrapper. uploadPhoto,
 * retryUploadPhoto and cancelUploadPhoto change storage and the queue, while the init block starts
 * four coroutines in the wrapper activity's lifecycleScope that listen for results. Those
 * listeners look records up in the shared workStorage by id, so a record must be stored before its
 * id is queued. If the wrapper or its activity is missing at construction, no listener is started
 * and results are never forwarded.
 */
package ru.selranex.backgroundphotoupload.domain.usecase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.UUID
import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.data.utils.PhotoUploadQueueGetter
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaCandidate
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.MediaType
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.repository.BackgroundUploadProgress
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadQueue
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

/**
 * Each emit goes through photoUploadWrapper.get()?., so once the wrapper has been collected,
 * events are dropped without error.
 */
internal class BackgroundPhotoUploadUseCase(
    val photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
    private val uploadQueueGetter: PhotoUploadQueueGetter,
    val workStorage: IPhotoUploadWorkInfoStorage,
    private val userInfoProvider: UserInfoProvider,
    val uploadQueue: IMediaUploadQueue,
    val backgroundUploadState: IBackgroundUploaderState
) {
    companion object {
        const val TAG = "Grym/MediaUpload/UC"
    }

    /**
     * Only logs the object id and returns whatever uploadQueueGetter produces for the same
     * arguments.
     */
    fun uploadQueue(objectId: String, authToken: AuthToken): String {
        Log.i(TAG, "Upload queue for $objectId")
        return uploadQueueGetter.uploadQueue(objectId, authToken)
    }

    /**
     * A null token is treated like an empty one, and either way the request is dropped before
     * anything is stored or queued.
     */
    suspend fun uploadPhoto(media: MediaCandidate, backendParams: BackendParams, timestamp: Long = System.currentTimeMillis()) {
        Log.i(TAG, "Upload photo: $media")
        val token = userInfoProvider.token ?: ""
        if (token.isEmpty()) {
            Log.e(TAG, "No user info for upload")
            return
        }
        // The timestamp defaults to the wall-clock time of the call unless a caller passes one.
        val workInfo = RequestsStorageWorkInfo(media, token, timestamp)
        workStorage.addWorkInfo(workInfo)

        // Queued only after addWorkInfo, so the status collector can find the record when the
        // queue reports on this id.
        uploadQueue.addRequest(workInfo.id)
    }

    /**
     * If no record exists for candidateUuid, the call does nothing and logs nothing beyond the
     * entry line.
     */
    suspend fun retryUploadPhoto(candidateUuid: String, bssData: String, backendParams: BackendParams) {
        Log.i(TAG, "retry upload candidate $candidateUuid")
        val workInfo = workStorage.getWorkInfoByCandidateUuid(candidateUuid)
        if (workInfo != null) {
            uploadQueue.addRequest(workInfo.id)
        }
    }
    suspend fun cancelUploadPhoto(photoUuid: String) {
        Log.i(TAG, "Cancel upload photo: $photoUuid")
        val work = workStorage.getWorkInfoByCandidateUuid(photoUuid)
        if (work == null) {
            Log.e(TAG, "Can't find request to mark as cancelled")
            return
        }
        // Storage is marked canceled before the queue cancels the request, so the stored status
        // already reads canceled by the time the queue is asked to stop.
        workStorage.markWorkAsCanceled(work.id)
        uploadQueue.cancelRequest(work.id)
    }

    init {
        Log.d(TAG, "create usecase")
        // The elvis branch below runs when the wrapper is gone or its activity is null, because
        // launch returns a Job and so the chain is null only in those cases.
        photoUploadWrapper.get()?.let {
            it.mActivity?.let { activity ->
                activity.lifecycleScope.launch {
                    // Runs on the IO dispatcher; receive suspends until a result arrives, and the
                    // loop ends only when the activity's lifecycleScope is cancelled.
                    withContext(Dispatchers.IO) {
                        Log.d(TAG, "start collect statuses")
                        while (true) {
                            val (uuid, uploadResult) = uploadQueue.statusChannel.receive()
                            val workInfo = workStorage.getWorkInfoById(uuid)
                            // Results for ids with no stored record are consumed and ignored.
                            if (workInfo != null) {
                                when (uploadResult) {
                                    is MediaUploadResult.Success -> {
                                        // If the record has no uploadInfo, an empty photo uuid is
                                        // emitted.
                                        photoUploadWrapper.get()?.emitPhotoUploaded(
                                            workInfo.objectId,
                                            workInfo.candidateUuid,
                                            workInfo.uploadInfo?.photoUuid ?: "",
                                            workInfo.bssData
                                        )
                                        workStorage.markWorkAsDone(workInfo.id)
                                    }
                                    is MediaUploadResult.MediaUnsupported -> {
                                        // For a photo, the error carried by the result is
                                        // reported; any other media type is reported as
                                        // GeneralVideoError. The wrapper receives the enum
                                        // ordinal, not the enum itself.
                                        val error = (if (workInfo.type == MediaType.Photo) {
                                            uploadResult.error
                                        } else {
                                            MediaPreparationError.GeneralVideoError
                                        }).ordinal
                                        photoUploadWrapper.get()?.emitPhotoPrepareError(
                                            workInfo.objectId,
                                            workInfo.candidateUuid,
                                            error,
                                            workInfo.bssData
                                        )
                                        workStorage.markWorkAsInvalid(workInfo.id)
                                    }
                                    is MediaUploadResult.UploadError -> {
                                        photoUploadWrapper.get()?.emitPhotoUploadError(
                                            workInfo.objectId,
                                            workInfo.candidateUuid,
                                            workInfo.bssData
                                        )
                                        workStorage.markWorkAsFailed(workInfo.id)
                                    }
                                }
                            }
                        }
                    }
                }

                activity.lifecycleScope.launch {
                    // This block restarts each time the activity reaches RESUMED and is cancelled
                    // when it drops below that state, so statuses recorded in updatedIds while the
                    // screen was away are replayed on the next resume.
                    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        Log.d(TAG, "usecase resumed")
                        backgroundUploadState.updatedIds.forEach {
                            val work = workStorage.getWorkInfoById(it)
                            emitWorkStatus(work)
                        }
                        // Clearing after the replay means each recorded id is emitted once per
                        // resume, not on every later resume.
                        backgroundUploadState.updatedIds.clear()
                    }
                }

                activity.lifecycleScope.launch {
                    activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        // The flow emits the current list of WorkManager jobs with this tag, and
                        // emits again whenever one of them changes.
                        val workInfo = WorkManager.getInstance(activity).getWorkInfosByTagFlow("BackgroundPhotoUploadTag")
                        workInfo.collect { works ->
                            works?.forEach { workInfo ->
                                // Works whose progress data can't be parsed are skipped
                                runCatching {
                                    val json = workInfo.progress.keyValueMap
                                    BackgroundUploadProgress(json)
                                }.onSuccess { progress ->
                                    Log.d(TAG, "parse progress: $progress")
                                    // progress.workId must be a UUID string that matches a stored
                                    // record id.
                                    val storage = workStorage.getWorkInfoById(UUID.fromString(progress.workId))
                                    if (storage == null) {
                                        Log.e(TAG, "can't find work by id ${progress.workId}")
                                    } else {
                                        // A value of 100 is treated as finished: the stored final
                                        // status is emitted instead of a progress event. A value
                                        // such as 40 is passed on as progress 40.
                                        if (progress.progress == 100) {
                                            emitWorkStatus(storage)
                                        } else {
                                            photoUploadWrapper.get()?.emitProgress(
                                                storage.objectId,
                                                storage.candidateUuid,
                                                progress.progress
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                activity.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        while (true) {
                            // Progress from the in-process queue is forwarded without any storage
                            // lookup and converted with toInt before emitting.
                            val (id, candidateUuid, progress) = uploadQueue.progressChannel.receive()
                            photoUploadWrapper.get()?.emitProgress(id, candidateUuid, progress.toInt())
                        }
                    }
                }
            }
        } ?: run {
            // Logged when the wrapper has been collected or has no activity; in both cases no
            // collector is running.
            Log.e(TAG, "activity from wrapper is null")
        }
    }

    /**
     * Maps a stored record's status to one wrapper event and is shared by the resume replay and
     * the WorkManager progress path. A null record emits nothing.
     */
    private fun emitWorkStatus(work: RequestsStorageWorkInfo?) {
        if (work == null) {
            return
        }
        when (work.status) {
            IPhotoUploadWorkInfoStorage.WorkStatus.Done -> {
                // A Done record must carry uploadInfo, because the !! throws if it is null.
                photoUploadWrapper.get()?.emitPhotoUploaded(work.objectId, work.candidateUuid, work.uploadInfo!!.photoUuid, work.bssData)
            }

            IPhotoUploadWorkInfoStorage.WorkStatus.Failed -> {
                photoUploadWrapper.get()?.emitPhotoUploadError(work.objectId, work.candidateUuid, work.bssData)
            }

            IPhotoUploadWorkInfoStorage.WorkStatus.Unsupported -> {
                // A photo is always reported as InvalidFileFormat here, whatever error the upload
                // result carried, unlike the status-channel path. Other media types get
                // GeneralVideoError.
                val error = (if (work.type == MediaType.Photo) {
                    MediaPreparationError.InvalidFileFormat
                } else {
                    MediaPreparationError.GeneralVideoError
                }).ordinal
                photoUploadWrapper.get()?.emitPhotoPrepareError(work.objectId, work.candidateUuid, error, work.bssData)
            }

            else -> {}
        }
    }
}

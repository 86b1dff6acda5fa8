/*
 * Prepares a candidate photo, makes room in the photo pool, stores the prepared copy and queues
 * upload work for it; it also cancels or retries work found by photo uuid through the work-info
 * storage. A retry rebuilds a candidate and token from the stored work info, drops the old record
 * and then follows the same path as a new upload. Errors reach the caller only through the wrapper
 * behind a weak reference, so nothing is emitted once it has been collected. Slow steps run in a
 * new CoroutineScope on Dispatchers.Default that is neither kept nor cancelled, so callers get no
 * result or completion signal.
 */
package ru.selranex.backgroundphotoupload.data.utils

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.PhotoCandidate
import ru.selranex.backgroundphotoupload.domain.entity.PhotoPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.platform.IBackgroundPhotoUploadWorkManager
import ru.selranex.backgroundphotoupload.domain.platform.IPhotoUploadPreparer
import ru.selranex.backgroundphotoupload.domain.platform.PhotoPreparationException
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoPool
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.backgroundphotoupload.domain.repository.NoWorkInfoException
import ru.selranex.logging.Log

class PhotoUploadUtils(
    private val photoUploadPreparer: IPhotoUploadPreparer,
    private val photoPool: IPhotoPool,
    private val photoPoolSizeUtils: PhotoPoolSizeUtils,
    private val photoUploadWorkManager: IBackgroundPhotoUploadWorkManager,
    private val photoUploadWorkInfoStorage: IPhotoUploadWorkInfoStorage,
) {
    companion object {
        const val TAG = "Grym/BgPhotoUpload/Util"
    }

    /**
     * The lookup runs on the calling thread and only the cancellation is launched. A missing
     * record is only logged, and a record already marked Canceled is skipped, so repeated cancel
     * requests do not reach the work manager again.
     */
    fun cancelUploadPhoto(photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>, photoUuid: String) {
        val workInfo = photoUploadWorkInfoStorage.getWorkInfoByPhotoUuid(photoUuid)

        if (workInfo == null) {
            Log.e(TAG, "No WorkInfo for cancel", NoWorkInfoException())
        } else {
            if (workInfo.status  == IPhotoUploadWorkInfoStorage.WorkStatus.Canceled) {
                Log.d(TAG, "Work already canceled, waiting")
            }
            else {
                CoroutineScope(Dispatchers.Default).launch {
                    photoUploadWorkManager.cancelUploadWork(
                        photoUploadWrapper,
                        workInfo
                    )
                }
            }
        }
    }

    /**
     * A missing record is only logged. An empty bssData keeps the stored value, while a non-empty
     * one overwrites it on the fetched object before the overload below builds the new candidate
     * from it.
     */
    fun retryUploadPhoto(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        photoUuid: String, bssData: String,
        backendParams: BackendParams
    ) {
        val workInfo = photoUploadWorkInfoStorage.getWorkInfoByPhotoUuid(photoUuid)

        if (workInfo == null) {
            Log.e(TAG, "No WorkInfo for retry", NoWorkInfoException())
        } else {
            // Обновление BSSData, если передано новое значение
            if (bssData.isNotEmpty()) {
                Log.d(TAG, "Update existed bss for WorkInfo: ${workInfo.id}")
                workInfo.bssData = bssData
            }

            retryUploadPhoto(
                photoUploadWrapper,
                workInfo,
                backendParams
            )
        }
    }

    fun uploadPhoto(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        photo: PhotoCandidate,
        authToken: AuthToken,
        backendParams: BackendParams,
        timestamp: Long
    ) {
        // Steps run in a fixed order: prepare, check space, save, queue, then check space again.
        // Each failure emits an error code and ends the coroutine.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val preparedPhoto = photoUploadPreparer.preparePhotoForUpload(photo)

                // Check if we have free space for storing photo
                if (!photoPool.enoughSpace()) {
                    Log.w(TAG, "Not enough space for saving photo, trying to remove unused files")
                    // Files other than pending ones are removed. If the pool is still short of
                    // space, NotEnoughSpaceError is reported and nothing is saved or queued.
                    photoPoolSizeUtils.removeAllFilesExceptPending()

                    if (!photoPool.enoughSpace()) {
                        val exception = PhotoPreparationException(PhotoPreparationError.NotEnoughSpaceError)
                        Log.e(TAG, "Can't save photo for uploading, still not enough space after removing unused files", exception)
                        photoUploadWrapper.get()?.emitPhotoPrepareError(
                            photo.objectId, photo.uuid, exception.error.ordinal, photo.bssData
                        )
                        return@launch
                    }
                }

                // Save prepared photo to storage
                val storedPhoto = photoPool.savePhoto(preparedPhoto)
                // A null result from savePhoto is reported with the same NotEnoughSpaceError code
                // as the space check above.
                if (storedPhoto == null) {
                    photoUploadWrapper.get()?.emitPhotoPrepareError(
                        photo.objectId,
                        photo.uuid,
                        PhotoPreparationError.NotEnoughSpaceError.ordinal,
                        photo.bssData
                    )
                    return@launch
                }

                Log.i(TAG, "Saved photo ${storedPhoto.filePath} for ${photo.filePath}")

                // The returned uuid identifies the new work so that the shrink below can leave it
                // running.
                val uuid = photoUploadWorkManager.addUploadWork(photoUploadWrapper, storedPhoto, authToken, backendParams, timestamp)

                // Space is checked again because the newly saved copy may push the pool over its
                // limit. The pool is shrunk and other work is stopped, but the upload just queued
                // is kept.
                if (!photoPool.enoughSpace()){
                    Log.i(TAG, "Not enough space after queue upload")
                    photoPoolSizeUtils.shrinkPoolAndStopWorkExcept(photoUploadWrapper, uuid)
                }
            } catch (e: PhotoPreparationException) {
                // Only PhotoPreparationException is turned into an emitted error. Any other
                // exception escapes the launched coroutine.
                Log.e(TAG, "Error while preparing photo: $e")
                photoUploadWrapper.get()?.emitPhotoPrepareError(
                    photo.objectId, photo.uuid, e.error.ordinal, photo.bssData
                )
            }
        }
    }

    /**
     * The stored token and timestamp are reused, so the retry is queued as a fresh upload with its
     * original timestamp. Removal of the old record is launched separately from the upload
     * coroutine, and the two are not ordered against each other.
     */
    fun retryUploadPhoto(
        photoUploadWrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workInfo: RequestsStorageWorkInfo,
        backendParams: BackendParams
    ) {
        val photo = PhotoCandidate(workInfo)

        CoroutineScope(Dispatchers.Default).launch {
            photoUploadWorkInfoStorage.removeWorkInfo(workInfo.id)
        }

        uploadPhoto(
            photoUploadWrapper,
            photo,
            AuthToken(workInfo.token),
            backendParams,
            workInfo.timestamp
        )
    }
}

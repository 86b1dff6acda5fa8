/*
 * Schedules background photo upload through WorkManager under one unique work name. scheduleWork
 * reads the pending works from storage. If there are any, it enqueues a new PhotoUploadWork. If
 * there are none, it cancels the tagged work instead.
 */
package ru.selranex.backgroundphotoupload.data.platform

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploader
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

internal class BackgroundUploaderImpl(private val workManager: WorkManager, private val workInfoStorage: IPhotoUploadWorkInfoStorage) : IBackgroundUploader {

    companion object {
        const val TAG = "Grym/MediaUpload/BgUploader"
        const val WORK_TAG = "BackgroundPhotoUploadTag"
    }

    override suspend fun scheduleWork(backendParams: BackendParams) {
        val mediaToUpload = workInfoStorage.getPendingWorks()

        if (mediaToUpload.isNotEmpty()) {
            Log.d(TAG, "Got ${mediaToUpload.size} media, scheduling")
            // WORK_TAG serves both as the tag given to the work and as its unique work name.
            val photoUploadWork = PhotoUploadWork(backendParams, WORK_TAG).worker
            // REPLACE means a work already enqueued under this name is cancelled and replaced by
            // one carrying the current backendParams.
            workManager.enqueueUniqueWork(
                WORK_TAG,
                ExistingWorkPolicy.REPLACE,
                photoUploadWork
            )
        } else {
            Log.d(TAG, "nothing to upload, cancel all work")
            workManager.cancelAllWorkByTag(WORK_TAG)
        }
    }

    /**
     * This cancels by tag regardless of storage contents.
     */
    override fun cancelAll() {
        Log.d(TAG, "Cancel all scheduled works")
        workManager.cancelAllWorkByTag(WORK_TAG)
    }
}

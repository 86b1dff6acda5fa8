/*
 * Lets WorkManager build PhotoUploadWorker with the two storages and the uploader state this
 * factory holds, which default reflective construction cannot supply.
 */
package ru.selranex.backgroundphotoupload.data.platform

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage

internal class PhotoUploadWorkerFactory(
    private val photoUploadWorkInfoStorage: IPhotoUploadWorkInfoStorage,
    private val bssEventsStorage: IBssEventsStorage,
    private val uploaderState: IBackgroundUploaderState
) : WorkerFactory() {
    override fun createWorker(
        context: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): CoroutineWorker? {
        return when (workerClassName) {
            // Matching is by fully qualified class name. Returning null for any other name lets
            // WorkManager fall back to its default worker creation.
            PhotoUploadWorker::class.java.name -> PhotoUploadWorker(
                context,
                workerParameters,
                photoUploadWorkInfoStorage,
                bssEventsStorage,
                uploaderState,
            )
            else -> null
        }
    }
}

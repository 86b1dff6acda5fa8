/*
 * Runs a WorkManager coroutine worker that uploads each pending media item from the work-info
 * storage, one at a time, and reports progress both as work progress data and as a foreground
 * notification. doWork resolves the upload APIs through Koin using the backend URL from the input
 * data. It then starts a background collector that reads (mediaId, serverId, percent) triples from
 * the channel handed to runMediaUpload, and loops over the pending works, marking each one done,
 * invalid or failed. Once getForegroundInfo has set hasNotification, the collector also refreshes
 * the notification, and progressForInfo is shared between the two. The collector must be cancelled
 * before doWork returns, and any upload error turns the result into a retry.
 */
package ru.selranex.backgroundphotoupload.data.platform

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.google.gson.JsonParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.IPhotoUploadApi
import ru.selranex.backgroundphotoupload.data.utils.runMediaUpload
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.SuccessBssEventPayload
import ru.selranex.backgroundphotoupload.domain.entity.uploadResponseFromJson
import ru.selranex.backgroundphotoupload.domain.repository.BackgroundUploadProgress
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.dgismobile.R
import ru.selranex.logging.Log

internal class PhotoUploadWorker(
    context: Context,
    params: WorkerParameters,
    private val workInfoStorage: IPhotoUploadWorkInfoStorage,
    private val bssEventsStorage: IBssEventsStorage,
    private val uploaderState: IBackgroundUploaderState,
) : CoroutineWorker(context, params), KoinComponent {

    companion object {
        const val AUTH_VERSION = "2"
        const val TAG = "Grym/MediaUpload/BgWork"
    }

    /**
     * Built from the worker's input data; its backendUrl becomes the Koin parameter for both APIs
     * and is also passed to runMediaUpload.
     */
    private val backendParams = BackendParams(inputData.keyValueMap)
    /**
     * Unlimited capacity, so sending progress never suspends even when the collector is busy
     * updating the notification.
     */
    private val progressChannel = Channel<Triple<String, String, Int>>(capacity = Channel.UNLIMITED)
    /**
     * Set only in getForegroundInfo; until the system has requested foreground info, the collector
     * never calls setForegroundAsync.
     */
    private var hasNotification = false
    /**
     * A single builder is reused, so every progress update rebuilds the same notification with new
     * values.
     */
    private val notificationBuilder = NotificationCompat.Builder(context, "mediaUploadNotificationsChannel")

    /**
     * The last percent received by the collector, read by getForegroundInfo so that a
     * system-requested notification starts at the current progress.
     */
    private var progressForInfo = 0

    /**
     * Id 21 is the same in both branches, so each call replaces the one notification; on API 29
     * and above the data-sync foreground service type is declared.
     */
    private fun createForegroundInfo(context: Context, progress: Int): ForegroundInfo {
        val notification = createNotification(context, progress)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                21,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(21, notification)
        }
    }

    private fun createNotification(context: Context, progress: Int): Notification {
        // Only 1..99 gives a determinate bar: 45 gives setProgress(100, 45, false), while 0 or 100
        // gives setProgress(0, progress, true), an indeterminate bar.
        val showProgress = progress in 1..99
        return notificationBuilder
            .setContentTitle(context.resources.getString(R.string.media_upload_notification_title))
            .setContentText(context.resources.getString(R.string.media_upload_notification_text))
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setCategory(Notification.CATEGORY_PROGRESS)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(if (showProgress) 100 else 0, progress, !showProgress)
            .build()
    }

    /**
     * Uses only the first response item; it returns null on an empty item list or a
     * JsonParseException, and other exceptions propagate.
     */
    private fun successEventPayload(uploadPhotoResponse: String): SuccessBssEventPayload? {
        return try {
            val photoUploadResponse = uploadResponseFromJson(uploadPhotoResponse)
            if (photoUploadResponse.result.items.isEmpty()) {
                null
            } else {
                val firstItem = photoUploadResponse.result.items.first()
                SuccessBssEventPayload(
                    backendPhotoUuid = firstItem.id,
                    creationTime = firstItem.creationTime,
                    provider = firstItem.copyright.code,
                    author = firstItem.owner.id,
                )
            }
        } catch (e: JsonParseException) {
            null
        }
    }

    override suspend fun doWork(): Result {
        try {
            // Set inside try so the finally block clears it even when an upload throws or the
            // worker is cancelled.
            uploaderState.isRunning = true
        Log.d(TAG, "Background coroutine worker started, params: ${backendParams.backendUrl}")
        // Lazy delegates, resolved on first use, which happens when they are passed to
        // runMediaUpload inside the loop.
        val photoUploadApi: IPhotoUploadApi by inject { parametersOf(backendParams.backendUrl) }
        val fileKeeperApi: IFileKeeperApi by inject { parametersOf(backendParams.backendUrl) }
        // Only an UploadError changes it and nothing resets it, so one failed work among many
        // still makes the whole run retry.
        var status = MediaUploadStatus.Success
        // Captured by the collector, which tags each incoming percent with whichever work is
        // current at that moment.
        var currentWorkId = ""

        Log.d(TAG, "start collecting progress from uploader")
        // The scope's context includes the current Job, so the collector is a child of doWork's
        // coroutine and is cancelled along with it.
        val progressJob = CoroutineScope(currentCoroutineContext() + Dispatchers.IO).launch {
            var needNotify = false
            var lastProgress = 0
            while (true) {
                // Refresh the foreground notification with the latest reported progress
                if (needNotify) {
                    try {
                        if (hasNotification) {
                            setForegroundAsync(createForegroundInfo(applicationContext, lastProgress)).get()
                        }
                    } catch (e: Throwable) {
                        Log.w(TAG, "setForeground throw ${e.message}")
                        // Rethrows if the job was cancelled, which ends the loop; any other
                        // failure is logged and the loop keeps going.
                        ensureActive()
                    }
                }
                // The loop's only suspension point while idle, so cancelAndJoin normally
                // interrupts it here.
                val (mediaId, serverId, percent) = progressChannel.receive()

                // Update progress to observers
                progressForInfo = percent
                Log.d(TAG, "got progress $mediaId, $serverId, $percent")
                try {
                    // On failure lastProgress is kept and needNotify is cleared, so the
                    // notification never shows a percent that observers did not receive.
                    setProgress(BackgroundUploadProgress(currentWorkId, percent).asData())
                    lastProgress = percent
                    needNotify = true
                } catch (e: Throwable)  {
                    Log.w(TAG, "setForeground throw ${e.message}")
                    ensureActive()
                    needNotify = false
                }
            }
        }

        // Works run one after another; coroutineScope waits for any children that runMediaUpload
        // starts before its result is used.
        for (work in workInfoStorage.getPendingWorks()) {
            Log.i(TAG, "Have media to upload")
            currentWorkId = work.id.toString()

            val uploadResult = coroutineScope {
                runMediaUpload(
                    workInfoStorage,
                    work.id,
                    applicationContext,
                    progressChannel,
                    photoUploadApi,
                    backendParams,
                    fileKeeperApi,
                )
            }
            // Recorded for every processed work, whatever its outcome.
            uploaderState.updatedIds.add(work.id)

            // Unsupported media is marked invalid and does not affect status; only UploadError
            // marks the work failed and forces a retry.
            when (uploadResult) {
                is MediaUploadResult.MediaUnsupported -> {
                    Log.d(TAG, "Media unsupported, mark it as invalid ${uploadResult.error}")
                    workInfoStorage.markWorkAsInvalid(work.id)
                }
                is MediaUploadResult.Success -> {
                    Log.d(TAG, "media uploaded successfully")
                    workInfoStorage.markWorkAsDone(work.id)
                }
                is MediaUploadResult.UploadError -> {
                    Log.d(TAG, "Error while upload media, continue...")
                    status = MediaUploadStatus.UploadError
                    workInfoStorage.markWorkAsFailed(work.id)
                }
            }

            val workId = work.id.toString()
            // Reports 100 for the finished work whatever its outcome, blocking until WorkManager
            // accepts the progress.
            setProgressAsync(BackgroundUploadProgress(workId, 100).asData()).get()
            // Checked only after a work finishes, and any works still pending stay in storage.
            if (isStopped) {
                Log.d(TAG, "Detect that work is stopped")
                break
            }
        }

        Log.d(TAG, "finish notification and waiting for job to cancel")
        // Cancel the collector before returning; its loop never ends on its own, so without this
        // the work could not complete while it keeps waiting on the channel.
        progressJob.cancelAndJoin()

        Log.i(TAG, "work complete, exit with status $status")
        // Example: three works with results done, unsupported and failed give retry, while done
        // plus unsupported gives success.
        return if (status == MediaUploadStatus.UploadError) {
            Log.d(TAG, "exit with Retry")
            Result.retry()
        } else {
            Log.d(TAG, "exit with Success")
            Result.success()
        }
        } finally {
            Log.d(TAG, "mark uploader worker stopped")
            uploaderState.isRunning = false
        }
    }

    /**
     * Marks that a notification exists, so later progress values also update it through
     * setForegroundAsync in the collector.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        Log.d(TAG, "system get foregroundInfo")
        hasNotification = true
        return createForegroundInfo(applicationContext, progressForInfo)
    }
}

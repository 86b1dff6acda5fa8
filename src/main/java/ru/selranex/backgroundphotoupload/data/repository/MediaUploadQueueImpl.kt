/*
 * Runs media uploads one at a time. Callers push request UUIDs through addRequest into an
 * unbounded channel, and the loop launched by startQueue takes them in order. Each request's
 * upload runs in a child job, and the loop waits for it before taking the next. While a job runs
 * it is kept in runningUploads, so cancelRequest can find and stop it. Each finished upload's
 * result is sent on statusChannel together with its UUID, and progress is reported through
 * progressChannel.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.IPhotoUploadApi
import ru.selranex.backgroundphotoupload.data.utils.runMediaUpload
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadQueue
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

import java.util.UUID

class MediaUploadQueueImpl(val context: Context, private val workStorage: IPhotoUploadWorkInfoStorage) :
    IMediaUploadQueue, KoinComponent {

    /**
     * Both outgoing channels are unbounded, so the upload coroutine never suspends on send while
     * consumers lag.
     */
    override val statusChannel = Channel<Pair<UUID, MediaUploadResult>>(Channel.UNLIMITED)
    override val progressChannel = Channel<Triple<String, String, Int>>(Channel.UNLIMITED)

    private val uploadRequestChannel = Channel<UUID>(Channel.UNLIMITED)
    /**
     * Written by the IO loop and read by cancelRequest from other coroutines, so access is wrapped
     * in synchronized.
     */
    private val runningUploads = mutableMapOf<UUID, Job>()

    override suspend fun addRequest(requestUuid: UUID) {
        uploadRequestChannel.send(requestUuid)
    }

    /**
     * The job is removed under the lock but cancelled and joined outside it, so the monitor is not
     * held while waiting. A UUID still waiting in the channel has no entry yet, so only the log
     * line runs.
     */
    override suspend fun cancelRequest(requestUuid: UUID) {
        Log.i(TAG, "cancell job $requestUuid, jobs $runningUploads")
        val job = synchronized(runningUploads) {
            runningUploads.remove(requestUuid)
        }
        // ждем отмену корутины
        job?.cancelAndJoin() ?: Log.i(TAG, "Can't find running job to cancel")
    }

    override fun startQueue(lifecycleOwner: LifecycleOwner, backendParams: BackendParams): Job {
        runningUploads.clear()
        // The delegates resolve lazily, with the backend URL as the Koin parameter, when
        // runMediaUpload first gets the values.
        val mediaApi: IPhotoUploadApi by inject {
            parametersOf(backendParams.backendUrl)
        }
        val fileKeeperApi: IFileKeeperApi by inject {
            parametersOf(backendParams.backendUrl)
        }
        return lifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    Log.d(TAG, "start queue")
                    Log.d(TAG, "waiting for request...")
                    while (true) {
                        val uuid = uploadRequestChannel.receive()
                        Log.d(TAG, "receive request $uuid")
                        // Launched inside the withContext scope, so cancelling the queue job also
                        // cancels the running upload.
                        val job = launch {
                            val result =
                                runMediaUpload(
                                    workStorage,
                                    uuid,
                                    context,
                                    progressChannel,
                                    mediaApi,
                                    backendParams,
                                    fileKeeperApi,
                                )
                            statusChannel.send(Pair(uuid, result))
                        }
                        synchronized(runningUploads) {
                            runningUploads[uuid] = job
                        }
                        // Joining here keeps uploads strictly sequential.
                        job.join()
                        Log.d(TAG, "waiting for request...")
                    }
                } catch (t: Throwable) {
                    Log.i(TAG, "Queue cancelled")
                    throw t
                }
            }
        }
    }

    companion object {
        const val TAG = "Grym/MediaUpload/Queue"
    }
}

/*
 * Queues upload requests by UUID and runs them one at a time on the IO dispatcher, inside a
 * coroutine tied to the given lifecycle. addRequest pushes ids into an unbounded channel, and the
 * loop launched by start takes each id, starts an upload child and records its job under the
 * mutex. cancelRequest takes a job out of that map and cancels it. Ids added before start wait in
 * the channel until the loop runs.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.utils.MediaUploader
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadDispatcher
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.domain.repository.UploadProgress
import ru.selranex.backgroundphotoupload.domain.repository.UploadStatus
import ru.selranex.logging.Log
import java.util.UUID

internal class MediaUploadDispatcher(
    val context: Context,
    private val requestStorage: IMediaUploadRequestStorage
) :
    IMediaUploadDispatcher, KoinComponent {

    override val progressChannel = Channel<UploadProgress>(capacity = Channel.UNLIMITED)
    override val statusChannel = Channel<UploadStatus>(capacity = Channel.UNLIMITED)
    private val uploadRequestChannel = Channel<UUID>(capacity = Channel.UNLIMITED)

    private val runningUploads = mutableMapOf<UUID, Job>()

    private val mutex = Mutex()

    override suspend fun addRequest(requestUUID: UUID) {
        uploadRequestChannel.send(requestUUID)
    }

    override suspend fun cancelRequest(requestUUID: UUID) {
        Log.i(TAG, "cancel request $requestUUID, uploads: $runningUploads")
        // The job is removed under the lock but cancelled outside it, so the mutex is not held
        // while cancelAndJoin waits. Ids still waiting in the channel have no job yet and land in
        // the else branch.
        val job = mutex.withLock { runningUploads.remove(requestUUID) }
        if (job != null) {
            job.cancelAndJoin()
        } else {
            Log.i(TAG, "Can't find running job to cancel")
        }
    }

    override fun start(lifecycleOwner: LifecycleOwner, backendParams: BackendParams): Job {
        val lfScope = lifecycleOwner.lifecycleScope
        // Resolved lazily through Koin with the backend URL as a parameter, so the API is built
        // when the first upload reads it.
        val fileKeeperApi: IFileKeeperApi by inject {
            parametersOf(backendParams.backendUrl)
        }
        return lfScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    Log.i(TAG, "start queue")
                    while (true) {
                        val requestId = uploadRequestChannel.receive()
                        Log.i(TAG, "received request id: $requestId")
                        // The upload is a child of the withContext scope, so cancelling the Job
                        // returned by start also cancels the running upload.
                        val job = launch() {
                            val completeness = MediaUploader.uploadMedia(
                                this,
                                requestStorage,
                                requestId,
                                context,
                                progressChannel,
                                backendParams,
                                fileKeeperApi
                            )
                            statusChannel.send(UploadStatus(requestId, completeness))
                        }

                        // The job is recorded only after launch, so a cancelRequest arriving in
                        // between finds no entry.
                        mutex.withLock { runningUploads[requestId] = job }
                        // Joining before the next receive makes uploads strictly sequential. A
                        // cancelled child does not throw here, so the loop keeps going.
                        job.join()
                    }
                } catch (e: CancellationException) {
                    Log.i(TAG, "queue cancelled: ${e.message}")
                }
            }
        }
    }

    companion object {
        private const val TAG = "Grym/MediaUploadDispatcher"
    }
}

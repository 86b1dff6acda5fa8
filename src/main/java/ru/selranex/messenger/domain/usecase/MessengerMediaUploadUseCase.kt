/*
 * Connects a messenger UI wrapper to a background media upload pipeline. Upload requests are saved
 * in storage, their ids are handed to a dispatcher, and the dispatcher's status and progress
 * reports are passed back to the wrapper. Construction registers an initializer factory under
 * "messenger". If the wrapper's activity is still reachable, construction also starts two loops in
 * that activity's lifecycle scope, one for the status channel and one for the progress channel.
 * start launches the dispatcher once and queues every pending stored request. uploadMedia,
 * cancelUploadMedia and retryUploadMedia each look up or write storage first and then call the
 * dispatcher.
 */
package ru.selranex.messenger.domain.usecase

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.selranex.backgroundphotoupload.data.utils.MediaUploadInitializerRegistry
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadRequest
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.UploadPriority
import ru.selranex.backgroundphotoupload.domain.entity.UploadRequestStatus
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadDispatcher
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.logging.Log
import ru.selranex.messenger.data.platform.MessengerMediaUploadWrapper
import ru.selranex.messenger.data.utils.MessengerMediaUploadInitializer
import ru.selranex.messenger.domain.entity.MessengerMedia
import ru.selranex.qsdk.UserInfoProvider

/**
 * Upload photo from messages to backend
 **/

internal class MessengerMediaUploadUseCase(
    private val mediaUploadWrapper: WeakReference<MessengerMediaUploadWrapper>,
    private val uploadDispatcher: IMediaUploadDispatcher,
    private val userInfoProvider: UserInfoProvider,
    private val requestStorage: IMediaUploadRequestStorage
) {

    /**
     * Holds the handle returned by the dispatcher's start. While it is non-null, start skips a
     * second launch; stop clears it.
     */
    private var job: Job? = null

    init {
        Log.d(TAG, "create usecase")

        // The same string is written as the "type" entry of every request built in uploadMedia.
        MediaUploadInitializerRegistry.registerFactory(
            "messenger"
        ) { params ->
            MessengerMediaUploadInitializer(params)
        }

        // The wrapper is held weakly, so the activity may already be gone. In that case this
        // instance never relays any status or progress.
        val activity = mediaUploadWrapper.get()?.mActivity
        if (activity != null) {
            activity.lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    Log.d(TAG, "start collect statuses")
                    // Runs until the activity's lifecycle scope is cancelled, with receive
                    // suspending between messages. A status whose id has no stored request is
                    // dropped without any emit or storage update.
                    while (true) {
                        val (requestId, result) = uploadDispatcher.statusChannel.receive()
                        val request = requestStorage.getRequest(requestId)
                        if (request != null) {
                            when (result) {
                                is MediaUploadResult.Success -> {
                                    // The wrapper is notified before the request is marked done.
                                    // If the wrapper has been collected, the request is still
                                    // marked done.
                                    mediaUploadWrapper.get()
                                        ?.emitMediaUploaded(
                                            request.id.toString(),
                                            request.uploadInfo?.id ?: -1L
                                        )
                                    requestStorage.markRequestAsDone(request.id)
                                }
                                is MediaUploadResult.UploadError -> {
                                    mediaUploadWrapper.get()?.emitMediaUploadError(request.id.toString())
                                    requestStorage.markRequestAsFailed(request.id)
                                }
                                is MediaUploadResult.MediaUnsupported -> {
                                    mediaUploadWrapper.get()?.emitMediaUploadError(request.id.toString())
                                    requestStorage.markRequestAsFailed(request.id)
                                }
                            }
                        }
                    }
                }
            }
            // Progress is forwarded without a storage lookup, so the wrapper receives progress for
            // any id the dispatcher reports.
            activity.lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    while (true) {
                        val (requestId, progress) = uploadDispatcher.progressChannel.receive()
                        Log.i(TAG, "new progress $requestId, $progress")
                        mediaUploadWrapper.get()
                            ?.emitMediaUploadProgressChanged(requestId.toString(), progress)
                    }
                }
            }
        } else {
            Log.e(TAG, "activity from wrapper is null")
        }
    }

    fun start(lifecycleOwner: LifecycleOwner, backendParams: BackendParams) {
        if (job == null) {
            job = uploadDispatcher.start(lifecycleOwner, backendParams)

            // Pending requests are read on a new Default-dispatcher scope that is not tied to any
            // lifecycle. stop does not cancel this loop.
            CoroutineScope(Dispatchers.Default).launch {
                for (request in requestStorage.getPendingRequests()) {
                    Log.i(TAG, "Have media to upload, add to queue " + request.id)

                    uploadDispatcher.addRequest(request.id)
                }
            }
        } else {
            Log.i(TAG, "upload dispatcher job already started")
        }
    }

    // TODO: do we need upload job?
    fun stop() {
        // Only the dispatcher job is cancelled and stored requests are left as they are. A later
        // start queues whatever storage then reports as pending.
        job?.cancel()
        job = null
    }

    suspend fun uploadMedia(media: MessengerMedia) {
        Log.i(TAG, "Upload photo: $media")

        // A missing token counts as empty. Either way the media is neither stored nor queued.
        val token = userInfoProvider.token ?: ""

        if (token.isEmpty()) {
            Log.e(TAG, "No user info for upload")

            return
        }

        Log.d(TAG, "create request with chatId: " + media.chatId)

        // The request id is the media's uuid, which is how cancel and retry find it later.
        // UUID.fromString throws IllegalArgumentException for a malformed uuid.
        val request = MediaUploadRequest(
            UUID.fromString(media.uuid),
            System.currentTimeMillis(),
            UploadPriority.High,
            UploadRequestStatus.Added,
            media.uri,
            media.type,
            token,
            false,
            null,
            hashMapOf(
                "chatId" to media.chatId,
                "type" to "messenger"
            )
        )
        // The request is stored before it is queued so the status loop can find it when the
        // dispatcher reports on its id.
        requestStorage.addRequest(request)

        uploadDispatcher.addRequest(request.id)
    }

    suspend fun cancelUploadMedia(uuid: String) {
        Log.i(TAG, "Cancel upload media: $uuid")

        val request = requestStorage.getRequest(UUID.fromString(uuid))
        if (request == null) {
            Log.e(TAG, "Can't find request to mark as cancelled")

            return
        }
        // The request is marked canceled in storage before the dispatcher is told to cancel it.
        requestStorage.markRequestAsCanceled(request.id)

        uploadDispatcher.cancelRequest(request.id)
    }

    suspend fun retryUploadMedia(uuid: String) {
        Log.i(TAG, "retry upload media $uuid")

        val request = requestStorage.getRequest(UUID.fromString(uuid))
        // Retry only queues the id again and leaves the stored status unchanged. An unknown uuid
        // is ignored without logging.
        if (request != null) {
            uploadDispatcher.addRequest(request.id)
        }
    }

    companion object {
        const val TAG = "Grym/MessengerMediaUploadUseCase"
    }
}

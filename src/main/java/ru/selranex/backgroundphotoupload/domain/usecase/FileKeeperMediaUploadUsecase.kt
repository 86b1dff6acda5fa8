/*
 * Runs one upload queue at a time for media. addUploadRequest puts a request into a shared list
 * and, if no queue is running, starts a coroutine on the activity's lifecycleScope. That coroutine
 * takes the first request, uploads its chunks, finishes the upload, removes the request and
 * repeats until the list is empty. One Mutex guards both the list and the job reference. A request
 * stays wanted only while it is in the list, so cancelUpload just removes it and the running
 * upload sees this through its cancellation check. Progress and results go back to the wrapper as
 * MediaStatus ordinals with a percentage.
 */
package ru.selranex.backgroundphotoupload.domain.usecase

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.platform.FileKeeperUploadWrapper
import ru.selranex.backgroundphotoupload.data.utils.MediaUploader
import ru.selranex.backgroundphotoupload.domain.entity.MediaStatus
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

/**
 * Holds the wrapper weakly, so every emit is skipped once the wrapper has been collected. The user
 * token is read from userInfoProvider at the start of each upload.
 */
internal class FileKeeperMediaUploadUsecase(private val wrapper: WeakReference<FileKeeperUploadWrapper>, private val userInfoProvider: UserInfoProvider) :
    KoinComponent {
    companion object {
        private const val TAG = "Grym/MediaUpload/InitedUC"

        data class UploadRequest(val uploadInfo: UploadInfo, val uri: Uri, val apiKey: String)
    }

    /**
     * Null or completed means no queue is running. addUploadRequest checks this under the mutex
     * before it launches a new queue.
     */
    private var job: Job? = null
    /**
     * Pending and in-flight requests in the order they were added, at most one per photoUuid. The
     * head stays in the list while it uploads and is removed only afterward.
     */
    private val requestList = mutableListOf<UploadRequest>()
    private val mutex = Mutex()

    /**
     * Maps an upload result to a status emission. Any status other than these three emits nothing.
     */
    private fun checkResultAndEmit(result: MediaUploadStatus, uploadInfo: UploadInfo) {
        if (result == MediaUploadStatus.Success) {
            Log.d(TAG, "Media uploaded successfully: ${uploadInfo.photoUuid}")
            wrapper.get()?.emitUploadProgressChanged(uploadInfo.photoUuid, MediaStatus.Uploaded.ordinal, 100)
        } else if (result == MediaUploadStatus.UploadError) {
            Log.i(TAG, "Error uploading media: ${uploadInfo.photoUuid}")
            wrapper.get()?.emitUploadProgressChanged(uploadInfo.photoUuid, MediaStatus.UploadingError.ordinal, 0)
        } else if (result == MediaUploadStatus.MediaUnsupported) {
            Log.e(TAG, "Media unsupported: $result")
            wrapper.get()?.emitUploadProgressChanged(uploadInfo.photoUuid, MediaStatus.Invalid.ordinal, 0)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun startQueue(activity: AppCompatActivity) {
        job = activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                Log.d(TAG, "Starting media upload queue with ${requestList.size} requests")
                // Each pass handles exactly one request, so uploads run one at a time in the order
                // they were added.
                while (true) {
                    val hasElements = mutex.withLock {
                        val value = if (requestList.isEmpty()) {
                            Log.d(TAG, "No upload requests to process")
                            // The queue stops itself when the list is empty. Clearing job under
                            // the lock lets the next addUploadRequest start a new one.
                            stop()
                            null
                        } else {
                            requestList.first()
                        }
                        value
                    }

                    val request = if (hasElements == null) {
                        Log.d(TAG, "No upload requests to process")
                        return@withContext
                    } else {
                        hasElements
                    }

                    Log.d(TAG, "Processing upload request: ${request.uploadInfo.photoUuid}")

                    try {
                        uploadMedia(request.uploadInfo, request.uri, request.apiKey)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.e(TAG, "Error uploading media: ${request.uploadInfo.photoUuid}", e)
                        wrapper.get()?.emitUploadProgressChanged(request.uploadInfo.photoUuid, MediaStatus.UploadingError.ordinal, 0)
                    }

                    // Removes by photoUuid rather than by identity. If cancelUpload already
                    // removed the request, this does nothing.
                    mutex.withLock { requestList.removeAll { it.uploadInfo.photoUuid == request.uploadInfo.photoUuid } }
                    Log.d(TAG, "Media upload queue finished")
                }
            }
        }
    }

    private suspend fun uploadMedia(uploadInfo: UploadInfo, uri: Uri, apiKey: String) {
        val token = userInfoProvider.token
        // A null or empty token ends this upload without emitting any status. The queue still
        // removes the request afterward.
        if ((token?.length ?: 0) <= 0) {
            Log.w(TAG, "User token is empty, cannot upload media")
            return
        }

        val apiLazy: Lazy<IFileKeeperApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        {
            // The client is built for the scheme and host only. Any path, port or query in
            // uploadUrl is dropped before the result is passed to Koin as a parameter.
            val parameters = {
                val fileKeeperUrl = URL(uploadInfo.uploadUrl)
                val url = fileKeeperUrl.protocol + "://" + fileKeeperUrl.host

                parametersOf(url)
            }
            get<IFileKeeperApi>(null, parameters)
        }

        // Every chunk index from 0 to chunkNumber - 1 is marked as remaining, so each attempt
        // starts again from the first chunk.
        uploadInfo.remainingChunks = (0..<uploadInfo.chunkNumber).toMutableList()
        // Progress is 100 minus the remaining share in integer percent. With 4 chunks and 1
        // remaining, it reports 100 - 25 = 75.
        val status = MediaUploader.uploadChunksFromUploadInfo(
            context = wrapper.get()?.mActivity!!,
            uri,
            fileKeeperApi = apiLazy.value,
            token = token!!,
            uploadInfo = uploadInfo, apiKey = apiKey,
            isCancelled = {
                mutex.withLock {
                    // The upload counts as cancelled once its photoUuid is no longer in the list,
                    // which is exactly what cancelUpload does.
                    !requestList.any {
                        it.uploadInfo.photoUuid == uploadInfo.photoUuid
                    }
                }
            },
            onChunksChanged = {
                Log.d(TAG, "Chunks changed: ${uploadInfo.remainingChunks}")
                wrapper.get()?.emitUploadProgressChanged(
                    uploadInfo.photoUuid,
                    MediaStatus.Uploading.ordinal,
                    100 - (uploadInfo.remainingChunks.size * 100 / uploadInfo.chunkNumber)
                )
            })

        if (status != MediaUploadStatus.Success) {
            checkResultAndEmit(status, uploadInfo)
            return
        } else {
            // Checked again after the chunks finish, so a cancel that arrives after the last chunk
            // still skips finishUpload.
            val isActive = mutex.withLock {
                requestList.any {
                    it.uploadInfo.photoUuid == uploadInfo.photoUuid
                }
            }

            if (!isActive) {
                Log.d(TAG, "Upload for ${uploadInfo.photoUuid} was canceled")
                return
            }

            Log.d(TAG, "Finishing upload for ${uploadInfo.photoUuid}")
            val result = MediaUploader.finishUpload(apiLazy.value, uploadInfo.finishUrl, token, apiKey)
            checkResultAndEmit(result.status, uploadInfo)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    suspend fun addUploadRequest(uploadInfo: UploadInfo, uri: Uri, apiKey: String) {
        Log.d(TAG, "Adding upload request for ${uploadInfo.photoUuid}")
        mutex.withLock {
            if (requestList.any {
                    it.uploadInfo.photoUuid == uploadInfo.photoUuid
                }) {
                Log.d(TAG, "Request for ${uploadInfo.photoUuid} already exists in queue, skipping")
                return
            } else {
                Log.d(TAG, "Request for ${uploadInfo.photoUuid} is new, adding to queue")
                requestList.add(
                    UploadRequest(uploadInfo, uri, apiKey)
                )
            }
            // Only one queue runs at a time, so it is checked and started under the same lock. If
            // the activity is gone, the request stays queued and is only picked up once a later
            // add can start the queue.
            if (job == null || job!!.isCompleted) {
                startQueue(wrapper.get()?.mActivity ?: return)
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    suspend fun cancelUpload(photoId: String) {
        Log.d(TAG, "Cancelling upload for photoId: $photoId")
        mutex.withLock {
            // Only removes the entry and emits nothing. An upload already in flight stops when its
            // cancellation check sees the id is missing.
            requestList.removeAll {
                it.uploadInfo.photoUuid == photoId
            }
        }
    }

    /**
     * Cancels the running queue coroutine and clears the reference so the next addUploadRequest
     * can start a new queue. Queued requests are kept.
     */
    fun stop() {
        job?.cancel()
        job = null
    }
}

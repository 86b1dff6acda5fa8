package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.Channel
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.MediaFinishResponse
import ru.selranex.backgroundphotoupload.data.api.MediaInitRequest
import ru.selranex.backgroundphotoupload.data.api.mediaTypeToString
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.UploadRequestStatus
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.domain.repository.UploadProgress
import ru.selranex.logging.Log
import java.util.UUID
import kotlin.math.min

internal object MediaUploader {
    suspend fun uploadMedia(
        scope: CoroutineScope,
        requestStorage: IMediaUploadRequestStorage,
        requestUuid: UUID,
        context: Context,
        progressChannel: Channel<UploadProgress>,
        backendParams: BackendParams,
        fileKeeperApi: IFileKeeperApi,
    ): MediaUploadResult {
        // get request from UUID
        var progressPercentage = 0
        // A missing request counts as an upload error, not success.
        val uploadRequest = requestStorage.getRequest(requestUuid) ?: run {
            Log.w("Grym/MediaUpload/Uploader", "Can't find work with UUID $requestUuid")
            return MediaUploadResult.UploadError()
        }

        // Requests already Done, Canceled or Unsupported report success, so callers do not treat
        // them as failures.
        if (uploadRequest.isFinished) {
            Log.d("Grym/MediaUpload/Uploader", "Won't upload media with status Done, Canceled or Unsupported")
            return MediaUploadResult.Success()
        }

        val fileUri = Uri.parse(uploadRequest.uri)

        if (uploadRequest.uploadInfo == null) {
            Log.i("Grym/MediaUpload/Uploader", "Don't have uploadInfo, create it")
            // Hash and other upload info are made once and saved right away, so a restart skips
            // this step and its 5% progress.
            uploadRequest.uploadInfo = createUploadInfo(context, fileUri) ?: return MediaUploadResult.UploadError()
            requestStorage.syncRequest(uploadRequest)

            progressPercentage += 5
            Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
            progressChannel.send(UploadProgress(uploadRequest.id, percent = progressPercentage))
        }

        // A user cancel ends the run as Success, not as an error. This check is repeated between
        // each stage.
        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        scope.ensureActive()

        // check if done initialize, if not initialize (send init http request)
        if (!uploadRequest.isInitialized) {
            try {
                // get file size (from Uri)
                val fileSize = MediaPrepareUtils.getMediaSize(context, fileUri)

                // initialize request
                val initData = MediaUploadInitData(
                    uploadRequest.initData["type"],
                    uploadRequest.token,
                    "2",
                    backendParams.backendUrl,
                    uploadRequest.initData
                )
                // Returning from inside the try bypasses the catch, so this path does not call
                // ensureActive.
                val mediaInitializer = MediaUploadInitializerRegistry.create(initData) ?: run {
                    Log.e("Grym/MediaUpload/Uploader", "Initializer create failed")
                    return MediaUploadResult.UploadError()
                }
                val initRequest = MediaInitRequest(
                    uploadRequest.id.toString(),
                    mediaTypeToString(uploadRequest.type),
                    fileSize,
                    uploadRequest.uploadInfo!!.hash
                )
                val mediaInitResponse = mediaInitializer.init(initRequest) ?: run {
                    Log.w("Grym/MediaUpload/Uploader", "Media init failed, response is null")
                    return MediaUploadResult.UploadError()
                }

                val totalChunksNumber = mediaInitResponse.chunksNumber
                val chunkSize = mediaInitResponse.maxChunkSize
                Log.d("Grym/MediaUpload/Uploader", "Will upload ${uploadRequest.id} size: $fileSize byte, into $totalChunksNumber chunks of $chunkSize")

                // save init result in upload info
                uploadRequest.uploadInfo!!.apply {
                    id = mediaInitResponse.id
                    Log.d("Grym/MediaUpload/Uploader", "upload info id: ${uploadRequest.uploadInfo!!.id}")
                    uploadUrl = mediaInitResponse.uploadUrl
                    finishUrl = mediaInitResponse.finishUrl
                    chunkNumber = mediaInitResponse.chunksNumber
                    this.chunkSize = mediaInitResponse.maxChunkSize
                    // Every chunk index from 0 to chunksNumber-1 starts out pending. Example: 3
                    // chunks gives [0, 1, 2].
                    remainingChunks = (0 until mediaInitResponse.chunksNumber).toMutableList()
                }
                // The init result is saved before any chunk is sent, so a retry resumes from here
                // instead of initializing again.
                requestStorage.syncRequest(uploadRequest)
                // update progress after successful initialization
                progressPercentage += 5
                Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
                progressChannel.send(UploadProgress(uploadRequest.id, percent = progressPercentage))
            } catch (e: Exception) {
                // Rethrows if the scope was cancelled, so cancellation is not reported as an
                // upload error.
                scope.ensureActive()
                Log.e("Grym/MediaUpload/Uploader", "Init request failed: ${e.message}")
                return MediaUploadResult.UploadError()
            }
        }

        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        scope.ensureActive()

        // Not null here, because either init ran or isInitialized was already true.
        var uploadData = uploadRequest.uploadInfo!!
        // upload chunks in batches, making up to two attempts
        val remainingChunks = uploadData.remainingChunks
        var chunkUploadStatus: MediaUploadStatus? = MediaUploadStatus.Success

        val baseProgress = progressPercentage
        // Two passes over the chunks still pending. A chunk leaves remainingChunks only after it
        // succeeds, so the second pass retries just the failed ones. If both passes end with empty
        // remainingChunks, the second pass is a no-op.
        repeat(2) {
            // Reset on every pass, so only errors from the last pass that actually ran decide
            // whether finish is called.
            chunkUploadStatus = MediaUploadStatus.Success
            if (remainingChunks.isNotEmpty()) {
                try {
                    val fileSize = MediaPrepareUtils.getMediaSize(context, fileUri)
                    // send chunks in parallel coroutines
                    val jobs = mutableListOf<Deferred<Pair<Int, MediaUploadStatus>>>()
                    // Iterate a copy, because remainingChunks is changed while awaiting results.
                    // The copy is drained in groups of at most two chunks.
                    val chunksToUpload = remainingChunks.toMutableList()
                    while (chunksToUpload.isNotEmpty()) {
                        for (i in 0 until min(2, chunksToUpload.size)) {
                            val chunkIndex = chunksToUpload.removeAt(0)
                            Log.d("Grym/MediaUpload/Uploader", "try upload chunk $chunkIndex")
                            val job = scope.async {
                                uploadChunk(
                                    context,
                                    fileUri,
                                    fileKeeperApi,
                                    uploadRequest,
                                    chunkIndex,
                                    fileSize,
                                    backendParams
                                )
                            }
                            jobs.add(job)
                        }
                        for (job in jobs) {
                            // wait jobs and get chunk status
                            val result = job.await()
                            when (result.second) {
                                MediaUploadStatus.Success -> remainingChunks.remove(result.first)
                                MediaUploadStatus.UploadError -> chunkUploadStatus = result.second
                                // A chunk that reports unsupported or not found stops the whole
                                // upload with no retry. Chunks already awaited in this group stay
                                // removed, but that is not synced to storage.
                                MediaUploadStatus.MediaUnsupported,
                                MediaUploadStatus.MediaNotFound -> return MediaUploadResult.MediaUnsupported(
                                    MediaPreparationError.UnexpectedError
                                )
                            }
                            // Bar runs from baseProgress up to 90, leaving the last step to the
                            // finish call. Example: baseProgress 10 and 8 chunks, with 4 still not
                            // started, gives 10 + 80*4/8 = 50. It counts chunks launched, not
                            // chunks confirmed, and it divides by chunkNumber, so a chunkNumber of
                            // zero would throw once any chunk runs.
                            val totalProgressSegment = 90 - baseProgress
                            progressPercentage =
                                baseProgress + (totalProgressSegment * (uploadData.chunkNumber - chunksToUpload.size)) / uploadData.chunkNumber
                            Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")

                            if (requestStorage.requestIsCanceled(uploadRequest.id)) {
                                return MediaUploadResult.Success()
                            }
                        }
                        scope.ensureActive()
                        progressChannel.send(UploadProgress(uploadRequest.id, percent = progressPercentage))
                        jobs.clear()
                        // Sync after every group of chunks, so a later run resumes only the chunks
                        // that never succeeded.
                        requestStorage.syncRequest(uploadRequest)
                        Log.d("Grym/MediaUpload/Uploader", "change remaining chunks to [${uploadRequest.uploadInfo!!.remainingChunks}]")
                    }
                } catch (e: Exception) {
                    // Error occurred while uploading chunks, the next attempt continues with the remaining ones
                    scope.ensureActive()
                    // Swallowed so the next pass can retry. If this was the last pass,
                    // chunkUploadStatus may still read Success and the code goes on to finish.
                    Log.i("Grym/MediaUpload/Uploader", "Cant' upload chunks ${e.message}, ${e}")
                }
            }
        }

        // Only a clean final pass lets finish be called.
        if (chunkUploadStatus != MediaUploadStatus.Success) {
            return MediaUploadResult.UploadError()
        }
        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        scope.ensureActive()
        // All chunks uploaded, let's call finish
        try {
            val finishResponse = fileKeeperApi.finish(uploadData.finishUrl, "2", uploadRequest.token, backendParams.apiKey)
            Log.d("Grym/MediaUpload/Uploader", "response of finish: $finishResponse")

            // 204 means the upload finished, and 400 means the backend rejected the media. Any
            // other code is treated as a retryable upload error.
            when (finishResponse.b()) {
                204 -> {
                    // success upload
                    Log.i("Grym/MediaUpload/Uploader", "Media successfully uploaded")
                    // The status is set only in memory and is not synced in this method.
                    uploadRequest.status = UploadRequestStatus.Done
                    progressPercentage = 100
                    Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
                    progressChannel.send(UploadProgress(uploadRequest.id, percent = progressPercentage))
                }

                400 -> {
                    // media rejected by backend
                    Log.i("Grym/MediaUpload/Uploader", "Media unsupported")
                    // The error body is optional. If it is missing, or cannot be mapped to a
                    // specific result, the generic unsupported error is returned.
                    val body = finishResponse.d()
                    if (body != null) {
                        val apiResult =
                            Gson().fromJson(body.charStream(), MediaFinishResponse::class.java)
                        val errorResult = makeErrorFromResult(apiResult)
                        if (errorResult != null) {
                            return errorResult
                        }
                    }
                    return MediaUploadResult.MediaUnsupported(MediaPreparationError.UnexpectedError)
                }

                else -> {
                    Log.i("Grym/MediaUpload/Uploader", "Failed to upload media")
                    return MediaUploadResult.UploadError()
                }
            }
        } catch (e: Exception) {
            scope.ensureActive()
            Log.w("Grym/MediaUpload/Uploader", "Can't make finish request: ${e.message}, ${e}")
            return MediaUploadResult.UploadError()
        }

        return MediaUploadResult.Success()
    }
}

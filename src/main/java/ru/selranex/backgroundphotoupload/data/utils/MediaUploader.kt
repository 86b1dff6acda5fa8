/*
 * Uploads a media file, read through a content Uri, to a file storage backend in numbered chunks
 * and reports the outcome as a MediaUploadResult. uploadMedia drives the whole flow for a stored
 * request. It hashes the file, asks an initializer for the chunk layout, uploads chunks two at a
 * time over at most two passes and then calls finish, passing the request to
 * IMediaUploadRequestStorage.syncRequest after each stage and sending progress on a channel.
 * uploadChunksFromUploadInfo, uploadChunk and finishUpload do the chunk and finish steps for an
 * UploadInfo held by the caller, with a caller-supplied cancel check and change callback.
 * uploadChunk and both finish paths treat HTTP 204 as success, and the finish paths map 400 to an
 * unsupported-media result read from the JSON error body.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.Channel
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.MediaFinishResponse
import ru.selranex.backgroundphotoupload.data.api.MediaInitRequest
import ru.selranex.backgroundphotoupload.data.api.mediaTypeToString
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadInfo
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.backgroundphotoupload.domain.entity.UploadRequestStatus
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.domain.repository.UploadProgress
import ru.selranex.logging.Log
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import kotlin.math.min

/**
 * Holds no mutable state: every function works only on its arguments and constants, so calls for
 * different requests share no data.
 */
internal object MediaUploader {
    private const val TAG = "Grym/MediaUpload/Uploader"

    /**
     * Passed to the API by uploadChunk and finishUpload; uploadMedia passes the literal "2" in the
     * same position of its finish call and in its init data.
     */
    private const val AUTH_VERSION = "2"

    private const val PARALLEL_UPLOAD_NMB = 2
    private const val CHUNK_UPLOAD_RETRY_NMB = 2

    /**
     * Codes checked by uploadChunk (404, 204) and finishUpload (400, 204); uploadMedia compares
     * its finish response with the literal values 204 and 400.
     */
    private const val MEDIA_NOT_FOUND_HTTP_CODE = 404
    private const val MEDIA_UNSUPPORTED_HTTP_CODE = 400
    private const val SUCCESS_HTTP_CODE = 204

    private const val UPLOAD_PROGRESS_MAX = 100
    private const val UPLOAD_PROGRESS_STEP = 5

    // Returns UploadInfo on success, MediaUploadResult.UploadError otherwise
    fun createMediaUploadInfo(context: Context, uri: Uri): Any {
        // The hash is computed from a fresh stream that use closes afterwards. Any Throwable from
        // opening or reading, including a missing file, becomes UploadError. A provider that
        // returns null from openInputStream leaves md5FromStream null, which is handled just
        // below.
        val md5FromStream = try {
            context.contentResolver.openInputStream(uri)?.use { HashUtils.getMD5FromStream(it) }
        } catch (e: Throwable) {
            Log.e(TAG, "Can't process uri ${e.message}")
            return MediaUploadResult.UploadError()
        }
        if (md5FromStream == null) {
            Log.e(TAG, "Can't calculate md5 hash")
            return MediaUploadResult.UploadError()
        }
        // Only the hash is known here; the other fields start as empty strings, zeros and an empty
        // list.
        return UploadInfo(md5FromStream, String(), String(), 0, 0, ArrayList(), String())
    }

    /**
     * Unlike createMediaUploadInfo, this catches only FileNotFoundException, so any other
     * exception propagates to the caller, and it reports failure as null rather than as a result
     * object.
     */
    private fun createUploadInfo(context: Context, uri: Uri): MediaUploadInfo? {
        val md5FromStream = try {
            context.contentResolver.openInputStream(uri)?.use { HashUtils.getMD5FromStream(it) }
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "File not found")
            return null
        }
        if (md5FromStream == null) {
            Log.e(TAG, "Can`t calculate md5 hash")
            return null
        }
        // uploadMedia's init step later overwrites id, uploadUrl, finishUrl, chunkNumber,
        // chunkSize and remainingChunks on this object.
        return MediaUploadInfo(0L, md5FromStream, String(), String(), 0, 0, ArrayList())
    }

    /**
     * Uploads the chunks still listed in uploadInfo.remainingChunks one at a time, in list order,
     * and returns the status of the last pass. Each uploaded chunk is removed from the list before
     * onChunksChanged is called, so the caller sees the shortened list in that callback.
     */
    suspend fun uploadChunksFromUploadInfo(
        context: Context,
        uri: Uri,
        fileKeeperApi: IFileKeeperApi,
        token: String,
        uploadInfo: UploadInfo,
        apiKey: String,
        isCancelled: suspend () -> Boolean,
        onChunksChanged: suspend () -> Unit
    ): MediaUploadStatus {
        var status: MediaUploadStatus = MediaUploadStatus.Success

        // Two passes: the second retries only what the first left in remainingChunks. For example,
        // with chunks [0, 1, 2] and chunk 1 failing in pass one, pass two sends only [1]. Each
        // pass resets status, so a pass with nothing left also yields Success.
        repeat(2) {
            status = MediaUploadStatus.Success
            if (uploadInfo.remainingChunks.isNotEmpty()) {
                try {
                    // Read once per pass and given to every chunk upload; an exception here or
                    // from any chunk call ends the pass through the catch below.
                    val mediaSize = MediaPrepareUtils.getMediaSize(context, uri)

                    coroutineScope {
                        // Iterates over a copy because successful chunks are removed from
                        // remainingChunks inside the loop, which would otherwise disturb the
                        // iteration.
                        for (chunkIndex in uploadInfo.remainingChunks.toList()) {
                            // Cancellation only stops sending further chunks; status keeps
                            // whatever the pass has set so far, so a cancelled pass without
                            // failures returns Success.
                            if (isCancelled()) break
                            val uploadResult = uploadChunk(
                                context,
                                uri,
                                fileKeeperApi,
                                uploadInfo.uploadUrl,
                                chunkIndex,
                                uploadInfo.chunkSize,
                                token,
                                mediaSize.toInt(),
                                apiKey
                            )
                            // A failed chunk stays in remainingChunks for the next pass, and the
                            // loop goes on with later chunks instead of stopping.
                            if (uploadResult.second != MediaUploadStatus.Success) {
                                Log.i(
                                    TAG,
                                    "Failed to upload chunk ${uploadResult.first}"
                                )
                                status = uploadResult.second
                            } else {
                                // uploadResult.first is the zero-based chunk index, the same form
                                // as the entries in remainingChunks.
                                uploadInfo.remainingChunks.remove(uploadResult.first)
                                onChunksChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Rethrows if the coroutine was cancelled, so cancellation is not reported as
                    // an upload error.
                    currentCoroutineContext().ensureActive()
                    Log.i(TAG, "Cant' upload chunks ${e.message}, $e")
                    // Any other exception fails the whole pass; chunks already removed stay
                    // removed, so the next pass resumes after them.
                    status = MediaUploadStatus.UploadError
                }
            }
        }
        return status
    }

    /**
     * Builds a body holding one chunk of the stream: the bytes from chunkNumber * chunkSize
     * onward, at most chunkSize of them, cut at length. For example, length 10000, chunkSize 4096
     * and chunkNumber 2 give offset 8192 and contentLength min(4096, 1808) = 1808; chunkNumber 3
     * gives a negative difference that is clamped to 0.
     */
    @Throws(IOException::class)
    private fun streamToRequestBody(
        inputStream: InputStream,
        contentType: MediaType,
        chunkNumber: Int,
        chunkSize: Int,
        length: Int
    ): RequestBody {
        return object : RequestBody() {
            // Bytes of the media that precede this chunk
            private val offset = chunkNumber.toLong() * chunkSize

            override fun contentType(): MediaType = contentType

            // The last chunk may be shorter than chunkSize
            override fun contentLength(): Long =
                minOf(chunkSize.toLong(), length - offset).coerceAtLeast(0L)

            /**
             * Works from the stream's current position: it first skips forward to the chunk start,
             * then copies contentLength bytes in reads of at most 8192 bytes.
             */
            override fun writeTo(sink: BufferedSink) {
                var skipped = 0L
                while (skipped < offset) {
                    val count = inputStream.skip(offset - skipped)
                    // skip may return 0 at end of stream; stopping here keeps the loop from
                    // spinning forever.
                    if (count <= 0) break
                    skipped += count
                }
                val buffer = ByteArray(8192)
                var remaining = contentLength()
                while (remaining > 0) {
                    val read = inputStream.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    // Stops at end of stream even while remaining is still above zero.
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    remaining -= read
                }
            }
        }
    }

    /**
     * Uploads one chunk and returns it paired with its status, so callers can match results to
     * chunks even when several run at once. HTTP 204 gives Success, 404 MediaNotFound and any
     * other code UploadError. A null stream from the resolver also gives UploadError, while
     * exceptions from the stream or the call propagate.
     */
    @Throws(IOException::class)
    suspend fun uploadChunk(
        context: Context,
        mediaUri: Uri,
        fileKeeperApi: IFileKeeperApi,
        uploadUrl: String,
        chunkIndex: Int,
        chunkSize: Int,
        sessionToken: String,
        mediaSize: Int,
        apiKey: String
    ): Pair<Int, MediaUploadStatus> {
        // A fresh stream is opened for every chunk; the body rewinds to the chunk start when
        // OkHttp writes it again on a retry.
        context.contentResolver.openInputStream(mediaUri)?.use { mediaStream ->
            val requestBody = ChunkedStreamRequestBody(
                mediaStream,
                chunkSize,
                chunkIndex,
                "application/octet-stream".toMediaType(),
                mediaSize
            )
            // The API receives chunkIndex + 1, so chunk numbers sent to the server start at 1
            // while indices here start at 0.
            val chunkUploadResponse =
                fileKeeperApi.uploadChunk(
                    uploadUrl,
                    AUTH_VERSION,
                    sessionToken,
                    chunkIndex + 1,
                    apiKey,
                    requestBody
                )
            Log.d(TAG, "response $chunkUploadResponse")
            return when (chunkUploadResponse.code()) {
                SUCCESS_HTTP_CODE -> {
                    Log.d(TAG, "Chunk $chunkIndex successfully uploaded")
                    Pair(chunkIndex, MediaUploadStatus.Success)
                }

                MEDIA_NOT_FOUND_HTTP_CODE -> {
                    Log.w(
                        TAG,
                        "Can't upload chunk: $chunkUploadResponse, media not found"
                    )
                    Pair(chunkIndex, MediaUploadStatus.MediaNotFound)
                }

                else -> {
                    Log.w(TAG, "Can't upload chunk: $chunkUploadResponse")
                    Pair(chunkIndex, MediaUploadStatus.UploadError)
                }
            }
        } ?: return Pair(chunkIndex, MediaUploadStatus.UploadError)
    }

    /**
     * Asks the backend to complete the upload and maps the reply: 204 gives Success, 400 gives
     * MediaUnsupported with a reason read from the JSON error body, and any other code gives
     * UploadError. Network errors and a body that fails to parse are caught and also give
     * UploadError.
     */
    suspend fun finishUpload(
        fileKeeperApi: IFileKeeperApi,
        finishUrl: String,
        token: String,
        apiKey: String
    ): MediaUploadResult {
        return try {
            val success = fileKeeperApi.finish(finishUrl, AUTH_VERSION, token, apiKey)
            Log.d(TAG, "response of finish: $success")
            when (success.code()) {
                SUCCESS_HTTP_CODE -> {
                    Log.i(TAG, "Media successfully uploaded")
                    MediaUploadResult.Success()
                }

                MEDIA_UNSUPPORTED_HTTP_CODE -> {
                    Log.i(TAG, "Media unsupported")
                    // string() reads the one-shot error body in full. makeErrorFromResult returns
                    // a value on every path, so the fallback below runs only when there is no
                    // error body.
                    success.errorBody()?.let { body ->
                        val parsedError =
                            Gson().fromJson(
                                body.string(),
                                MediaFinishResponse::class.java
                            )
                        makeErrorFromResult(parsedError)?.let { mediaError ->
                            return mediaError
                        }
                    }
                    MediaUploadResult.MediaUnsupported(MediaPreparationError.UnexpectedError)
                }

                else -> {
                    Log.i(TAG, "Failed to upload media")
                    MediaUploadResult.UploadError()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't make finish request: ${e.message}, $e")
            MediaUploadResult.UploadError()
        }
    }

    /**
     * Only the first listed error counts. Its code VIDEO_NOT_ALLOWED_ASPECT_RATIO maps to
     * InvalidPhotoProportions; any other code, an empty list or a null result (as Gson returns for
     * empty input) maps to UnexpectedError. Every path returns a value.
     */
    private fun makeErrorFromResult(result: MediaFinishResponse?): MediaUploadResult.MediaUnsupported? {
        if (result != null && result.errors.isNotEmpty()) {
            result.errors.first().let {
                Log.i(TAG, "Upload error: ${it.message}")
                if (it.code == "VIDEO_NOT_ALLOWED_ASPECT_RATIO") {
                    return MediaUploadResult.MediaUnsupported(MediaPreparationError.InvalidPhotoProportions)
                }
            }
        }
        return MediaUploadResult.MediaUnsupported(MediaPreparationError.UnexpectedError)
    }

    /**
     * Runs or resumes the upload of the stored request with id requestUuid. A stage is skipped
     * when the request shows it done: hashing when uploadInfo exists, init when isInitialized is
     * true, and chunks no longer in remainingChunks. A request that is already finished, or found
     * canceled at any checkpoint, ends with Success. Progress goes to 5 after hashing, rises by 5
     * after init, reaches up to 90 during chunks and ends at 100 after finish.
     */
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
        // An unknown UUID ends the call with UploadError before any file is read or request sent.
        val uploadRequest = requestStorage.getRequest(requestUuid) ?: run {
            Log.w("Grym/MediaUpload/Uploader", "Can't find work with UUID $requestUuid")
            return MediaUploadResult.UploadError()
        }

        // Returns Success without any network call, so running a request again after it ended does
        // no work.
        if (uploadRequest.isFinished) {
            Log.d("Grym/MediaUpload/Uploader", "Won't upload media with status Done, Canceled or Unsupported")
            return MediaUploadResult.Success()
        }

        val fileUri = Uri.parse(uploadRequest.uri)

        // Hashing runs only when uploadInfo is missing; the result is synced at once so that, once
        // stored, a later run finds it and skips this step.
        if (uploadRequest.uploadInfo == null) {
            Log.i("Grym/MediaUpload/Uploader", "Don't have uploadInfo, create it")
            // createUploadInfo returns null for a missing file or a failed hash; other exceptions
            // it throws are not caught here.
            uploadRequest.uploadInfo = createUploadInfo(context, fileUri) ?: return MediaUploadResult.UploadError()
            requestStorage.syncRequest(uploadRequest)

            // First progress step: 0 becomes 5. When uploadInfo already exists this is skipped, so
            // a resumed run starts from 0.
            progressPercentage += 5
            Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
            progressChannel.send(UploadProgress(uploadRequest.id, progress = progressPercentage))
        }

        // This check is repeated before chunks, after every chunk result and before finish.
        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        // Throws if the worker scope was cancelled, stopping before the init request is sent.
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
                // create returns null when no initializer fits initData; that ends the call with
                // UploadError.
                val mediaInitializer = MediaUploadInitializerRegistry.create(initData) ?: run {
                    Log.e("Grym/MediaUpload/Uploader", "Initializer create failed")
                    return MediaUploadResult.UploadError()
                }
                // The init request carries the request id, the media type as a string, the byte
                // size and the MD5 hash. uploadInfo is non-null here because the hashing step
                // returns early when it cannot set it.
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
                    remainingChunks = (0 until mediaInitResponse.chunksNumber).toMutableList()
                }
                // Synced right after the layout is set, before any chunk is sent.
                requestStorage.syncRequest(uploadRequest)
                // update progress after successful initialization
                progressPercentage += 5
                Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
                progressChannel.send(UploadProgress(uploadRequest.id, progress = progressPercentage))
            } catch (e: Exception) {
                // If the scope was cancelled, this throws so the failure leaves as cancellation;
                // otherwise any init failure, including a failed size read, becomes UploadError.
                scope.ensureActive()
                Log.e("Grym/MediaUpload/Uploader", "Init request failed: ${e.message}")
                return MediaUploadResult.UploadError()
            }
        }

        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        scope.ensureActive()

        // Not null here: uploadInfo was either loaded with the request or set by the hashing step.
        var uploadData = uploadRequest.uploadInfo!!
        // upload chunks in batches, making up to two attempts
        val remainingChunks = uploadData.remainingChunks
        var chunkUploadStatus: MediaUploadStatus? = MediaUploadStatus.Success

        // The chunk phase fills the band from baseProgress up to 90, leaving the last step to
        // finish.
        val baseProgress = progressPercentage
        // Two passes, as in uploadChunksFromUploadInfo. Each pass resets chunkUploadStatus, so
        // only the last pass's errors count and a pass with nothing left counts as Success.
        repeat(2) {
            chunkUploadStatus = MediaUploadStatus.Success
            if (remainingChunks.isNotEmpty()) {
                try {
                    // Re-read each pass and given to every chunk of that pass.
                    val fileSize = MediaPrepareUtils.getMediaSize(context, fileUri)
                    // send chunks in parallel coroutines
                    val jobs = mutableListOf<Deferred<Pair<Int, MediaUploadStatus>>>()
                    // A copy of remainingChunks used as a queue, so removals from remainingChunks
                    // do not disturb the order of what is left to send.
                    val chunksToUpload = remainingChunks.toMutableList()
                    while (chunksToUpload.isNotEmpty()) {
                        // Takes at most two chunks per batch, starts each as an async job, then
                        // waits for both before starting the next batch. For example, queue [0, 1,
                        // 2] runs as batches [0, 1] and [2].
                        for (i in 0 until min(2, chunksToUpload.size)) {
                            val chunkIndex = chunksToUpload.removeAt(0)
                            Log.d("Grym/MediaUpload/Uploader", "try upload chunk $chunkIndex")
                            // The jobs are children of the caller's scope, so cancelling that
                            // scope also cancels chunk uploads in flight.
                            val job = scope.async {
                                uploadChunkSafely(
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
                            // A successful chunk leaves remainingChunks and a failed one stays for
                            // the next pass. Not-found or unsupported media ends the whole upload
                            // at once as MediaUnsupported with UnexpectedError.
                            when (result.second) {
                                MediaUploadStatus.Success -> remainingChunks.remove(result.first)
                                MediaUploadStatus.UploadError -> chunkUploadStatus = result.second
                                MediaUploadStatus.MediaUnsupported,
                                MediaUploadStatus.MediaNotFound -> return MediaUploadResult.MediaUnsupported(
                                    MediaPreparationError.UnexpectedError
                                )
                            }
                            // Progress counts chunks taken from the queue in this pass. For
                            // example, with baseProgress 10 and chunkNumber 4, after the first
                            // batch the queue holds 2, so 10 + 80 * (4 - 2) / 4 = 50; an empty
                            // queue gives 90.
                            val totalProgressSegment = 90 - baseProgress
                            progressPercentage =
                                baseProgress + (totalProgressSegment * (uploadData.chunkNumber - chunksToUpload.size)) / uploadData.chunkNumber
                            Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")

                            // Cancellation is checked after each chunk result, not only between
                            // batches.
                            if (requestStorage.requestIsCanceled(uploadRequest.id)) {
                                return MediaUploadResult.Success()
                            }
                        }
                        // Once per batch, after both results are in: progress is sent and the
                        // request with its current remainingChunks is handed to syncRequest.
                        scope.ensureActive()
                        progressChannel.send(UploadProgress(uploadRequest.id, progress = progressPercentage))
                        jobs.clear()
                        requestStorage.syncRequest(uploadRequest)
                        Log.d("Grym/MediaUpload/Uploader", "change remaining chunks to [${uploadRequest.uploadInfo!!.remainingChunks}]")
                    }
                } catch (e: Exception) {
                    // Error occurred while uploading chunks, the next attempt continues with the remaining ones
                    scope.ensureActive()
                    // Swallowed so the next pass can retry. If this was the last pass,
                    // chunkUploadStatus reads UploadError and finish is not called.
                    Log.i("Grym/MediaUpload/Uploader", "Cant' upload chunks ${e.message}, ${e}")
                    chunkUploadStatus = MediaUploadStatus.UploadError
                }
            }
        }

        // Reflects only the last pass. For example, if chunk 2 fails in pass one and uploads in
        // pass two, the status is Success and finish runs.
        if (chunkUploadStatus != MediaUploadStatus.Success) {
            return MediaUploadResult.UploadError()
        }
        if (requestStorage.requestIsCanceled(uploadRequest.id)) {
            return MediaUploadResult.Success()
        }
        scope.ensureActive()
        // All chunks uploaded, let's call finish
        try {
            // Same finish call as finishUpload, using the finishUrl saved at init and the
            // request's token; on success it also marks the request and reports progress.
            val finishResponse = fileKeeperApi.finish(uploadData.finishUrl, "2", uploadRequest.token, backendParams.apiKey)
            Log.d("Grym/MediaUpload/Uploader", "response of finish: $finishResponse")

            when (finishResponse.code()) {
                204 -> {
                    // success upload
                    Log.i("Grym/MediaUpload/Uploader", "Media successfully uploaded")
                    // Marks the request Done and reports 100; the call then returns Success after
                    // the try.
                    uploadRequest.status = UploadRequestStatus.Done
                    progressPercentage = 100
                    Log.d("Grym/MediaUpload/Uploader", "progress changed to $progressPercentage")
                    progressChannel.send(UploadProgress(uploadRequest.id, progress = progressPercentage))
                }

                400 -> {
                    // media rejected by backend
                    Log.i("Grym/MediaUpload/Uploader", "Media unsupported")
                    // Parsed from a character stream here. A parse error falls into the catch
                    // below and gives UploadError.
                    val body = finishResponse.errorBody()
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
            // As in the other catch blocks, cancellation of the scope takes precedence over
            // reporting an upload error.
            scope.ensureActive()
            Log.w("Grym/MediaUpload/Uploader", "Can't make finish request: ${e.message}, ${e}")
            return MediaUploadResult.UploadError()
        }

        // Reached only from the 204 branch; every other finish outcome returns inside the when or
        // the catch.
        return MediaUploadResult.Success()
    }
}

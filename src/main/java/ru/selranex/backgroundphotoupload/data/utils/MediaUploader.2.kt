package ru.selranex.backgroundphotoupload.data.utils

import E9.N_2
import E9.c0_2
import E9.i_2

import android.content.Context
import android.net.Uri

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink

import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.IPhotoUploadApi
import ru.selranex.backgroundphotoupload.data.api.MediaFinishResponse
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaPreparationError
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadInfo
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

internal object MediaUploader {

    private const val TAG = "Grym/MediaUpload/Uploader"

    private const val AUTH_VERSION = "2"

    private const val PARALLEL_UPLOAD_NMB = 2
    private const val CHUNK_UPLOAD_RETRY_NMB = 2

    /**
     * The chunk upload maps this code to MediaNotFound. All codes other than this one and 204 map
     * to UploadError.
     */
    private const val MEDIA_NOT_FOUND_HTTP_CODE = 404
    /**
     * The finish request treats this code as unsupported media and reads the response body for
     * details.
     */
    private const val MEDIA_UNSUPPORTED_HTTP_CODE = 400
    /**
     * 204 is the only code treated as success, both for chunk uploads and for the finish request.
     */
    private const val SUCCESS_HTTP_CODE = 204

    private const val UPLOAD_PROGRESS_MAX = 100
    private const val UPLOAD_PROGRESS_STEP = 5

    // Returns UploadInfo on success, MediaUploadResult.UploadError otherwise
    private fun createMediaUploadInfo(context: Context, uri: Uri): Any {
        // Any Throwable from opening or hashing the stream becomes UploadError. A null stream
        // leaves md5FromStream null.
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
        return UploadInfo(md5FromStream, String(), String(), 0, 0, ArrayList(), String())
    }

    private fun createUploadInfo(context: Context, uri: Uri): MediaUploadInfo? {
        // Only FileNotFoundException is caught here. Other IOExceptions from reading the stream
        // reach the caller.
        val md5FromStream = try {
            context.contentResolver.openInputStream(uri)?.use { HashUtils.getMD5FromStream(it) }
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "File not found")
            return null
        }
        // A null hash means openInputStream returned null for the uri.
        if (md5FromStream == null) {
            Log.e(TAG, "Can`t calculate md5 hash")
            return null
        }
        return MediaUploadInfo(0L, md5FromStream, String(), String(), 0, 0, ArrayList())
    }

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

        // There are two passes. Chunks that succeed are removed from remainingChunks, so the
        // second pass only retries chunks that failed in the first.
        repeat(2) {
            // Status is reset on each pass, so the result reflects only the last pass that ran.
            status = MediaUploadStatus.Success
            if (uploadInfo.remainingChunks.isNotEmpty()) {
                try {
                    val mediaSize = MediaPrepareUtils.getMediaSize(context, uri)

                    N_2.e {
                        // The loop runs over a snapshot, so removing chunks from remainingChunks
                        // while iterating is allowed.
                        for (chunkIndex in uploadInfo.remainingChunks.toList()) {
                            // Cancellation ends only the current pass. The next pass checks
                            // isCancelled() again before each chunk.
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
                            if (uploadResult.second != MediaUploadStatus.Success) {
                                Log.i(
                                    TAG,
                                    "Failed to upload chunk ${uploadResult.first}"
                                )
                                // If several chunks fail, the status of the last one is kept.
                                status = uploadResult.second
                            } else {
                                uploadInfo.remainingChunks.remove(uploadResult.first)
                                // onChunksChanged runs after each chunk is removed, so the
                                // remaining list can be saved one chunk at a time.
                                onChunksChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.i(TAG, "Cant' upload chunks ${e.message}, $e")
                }
            }
        }
        return status
    }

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
             * The stream starts at byte 0 of the media. Each call skips up to the chunk start and
             * then writes at most contentLength() bytes.
             */
            override fun writeTo(sink: BufferedSink) {
                var skipped = 0L
                // skip() may move fewer bytes than asked, so it repeats until the offset is
                // reached. It stops early if the stream no longer advances.
                while (skipped < offset) {
                    val count = inputStream.skip(offset - skipped)
                    if (count <= 0) break
                    skipped += count
                }
                val buffer = ByteArray(8192)
                var remaining = contentLength()
                while (remaining > 0) {
                    // Each read is capped by what is left of this chunk, so the body never writes
                    // past contentLength().
                    val read = inputStream.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    remaining -= read
                }
            }
        }
    }

    @Throws(IOException::class)
    private suspend fun uploadChunk(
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
        // A fresh stream is opened for every chunk, because writeTo() counts its skip from the
        // start of the media.
        context.contentResolver.openInputStream(mediaUri)?.use { mediaStream ->
            val requestBody = streamToRequestBody(
                mediaStream,
                "application/octet-stream".toMediaType(),
                chunkIndex,
                chunkSize,
                mediaSize
            )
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
            return when (chunkUploadResponse.b()) {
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
        } ?: { Pair(chunkIndex, MediaUploadStatus.UploadError) }
        // No stream for the media: the chunk is reported as uploaded
        return Pair(chunkIndex, MediaUploadStatus.Success)
    }

    suspend fun finishUpload(
        fileKeeperApi: IFileKeeperApi,
        finishUrl: String,
        token: String,
        apiKey: String
    ): MediaUploadResult {
        // Any exception from the finish request, such as a network failure, becomes UploadError.
        return try {
            val success = fileKeeperApi.finish(finishUrl, AUTH_VERSION, token, apiKey)
            Log.d(TAG, "response of finish: $success")
            when (success.b()) {
                SUCCESS_HTTP_CODE -> {
                    Log.i(TAG, "Media successfully uploaded")
                    MediaUploadResult.Success()
                }

                MEDIA_UNSUPPORTED_HTTP_CODE -> {
                    Log.i(TAG, "Media unsupported")
                    // A 400 body is parsed for a detailed error. If there is no body, or no mapped
                    // error is produced, the result falls back to UnexpectedError.
                    success.d()?.let { body ->
                        val parsedError =
                            i7.d_2().h(
                                body.x(),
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
     * Only the first error is examined. A null response, an empty error list or any other code all
     * map to UnexpectedError.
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

    suspend fun uploadMedia(
        context: Context,
        workInfoUuid: UUID,
        workStorage: IPhotoUploadWorkInfoStorage,
        mediaApi: IPhotoUploadApi,
        fileKeeperApi: IFileKeeperApi,
        backendParams: BackendParams,
        progressChannel: G9.d_2<Float>
    ): MediaUploadResult {
        return i_2.g(c0_2.b()
        ) {
            // Create chunk info
            val uploadMediaInfoResult = run {
                val workInfo =
                    workStorage.getWorkInfoById(workInfoUuid)?.uploadClientInfo?.uploadMediaInfo
                if (workInfo != null) {
                    when (workInfo) {
                        is MediaUploadInfo.ComprehensiveData ->
                            MediaUploadResult.Success(workInfo)

                        is MediaUploadInfo.IncompleteData -> {
                            // The first progress step is sent only when upload info still has to
                            // be requested from the server.
                            progressChannel.send(UPLOAD_PROGRESS_STEP.toFloat())
                            when (
                                val result = makeUploadInfo(
                                    context, workInfoUuid,
                                    workStorage,
                                    mediaApi,
                                    backendParams,
                                    workInfo.mediaUri,
                                    workInfo.mediaHash
                                )
                            ) {
                                is MediaUploadResult.Success -> {
                                    result
                                }

                                is MediaUploadResult.UploadError -> result
                                is MediaUploadResult.MediaUnsupported -> result
                                is MediaUploadResult.MediaNotFound -> result
                                is MediaUploadResult.UploadTaskCanceled -> result
                            }
                        }

                        else -> MediaUploadResult.UploadError()
                    }
                } else {
                    MediaUploadResult.UploadError()
                }
            }

            when (uploadMediaInfoResult) {
                is MediaUploadResult.Success -> {
                    // Progress reaches 10 once upload info is known, whether it was stored already
                    // or just created.
                    progressChannel.send(UPLOAD_PROGRESS_STEP * 2.toFloat())
                }

                else -> {
                    // Any result other than Success ends the upload here, before any chunk is
                    // sent.
                    return@g uploadMediaInfoResult
                }
            }

            val uploadInfo = uploadMediaInfoResult.config.mediaUploadInfo
            // The first 10 of the 100 progress points are used before any chunk is sent. The other
            // 90 are split evenly among the chunks. Example: 4 chunks give 22 each with integer
            // division, which adds up to 88. An empty list counts as 1 chunk, so there is no
            // division by zero.
            val progressStepPercent =
                (UPLOAD_PROGRESS_MAX - UPLOAD_PROGRESS_STEP * 2) / uploadInfo.remainingChunks.size.coerceAtLeast(1)
            repeat(2) {
                if (uploadInfo.remainingChunks.isNotEmpty()) {
                    Uri.parse(
                        uploadMediaInfoResult.config.savedMediaUri
                    )?.let {
                        N_2.e {
                            for (chunkIndex in uploadInfo.remainingChunks.toList()) {
                                // Cancelled work skips the remaining chunks in both passes without
                                // sending any of them.
                                if (!workStorage.isUploadWorkCanceled(workInfoUuid)) {
                                    val uploadResult = uploadChunk(
                                        context,
                                        it,
                                        fileKeeperApi,
                                        uploadInfo.uploadUrl,
                                        chunkIndex,
                                        uploadInfo.chunkSize,
                                        backendParams.sessionToken,
                                        uploadMediaInfoResult.config.mediaSize,
                                        backendParams.apiKey
                                    )
                                    if (uploadResult.second != MediaUploadStatus.Success) {
                                        Log.i(
                                            TAG,
                                            "Failed to upload chunk ${uploadResult.first}"
                                        )
                                    } else {
                                        // Progress advances only when removeChunk returns a
                                        // non-null value.
                                        workStorage.removeChunk(
                                            workInfoUuid,
                                            uploadResult.first
                                        )?.let {
                                            progressChannel.send(
                                                progressStepPercent.toFloat()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The cancellation check happens before finishUpload, so cancelled work never calls
            // the finish endpoint.
            if (workStorage.isUploadWorkCanceled(workInfoUuid)) {
                return@g MediaUploadResult.UploadTaskCanceled()
            }

            finishUpload(
                fileKeeperApi,
                uploadInfo.finishUrl,
                backendParams.sessionToken,
                backendParams.apiKey
            )
        }
    }

    suspend fun uploadMedia(
        context: Context,
        fileKeeperApi: IFileKeeperApi,
        backendParams: BackendParams,
        requestUuid: UUID,
        requestStorage: IMediaUploadRequestStorage,
        progressChannel: G9.d_2<Float>
    ): MediaUploadResult {
        return i_2.g(c0_2.b()
        ) {
            // Missing metadata for the request is reported as UploadError.
            val metadata =
                requestStorage.getMetadata(requestUuid)
                    ?: return@g MediaUploadResult.UploadError()

            // Only ComprehensiveData carries the upload URLs and chunk list needed here.
            when (metadata) {
                is MediaUploadInfo.IncompleteData -> {
                    return@g MediaUploadResult.UploadError()
                }

                is MediaUploadInfo.ComprehensiveData -> {}
            }

            val uploadInfo = metadata.uploadInfo
            val progressStepPercent =
                (UPLOAD_PROGRESS_MAX - UPLOAD_PROGRESS_STEP * 2) / uploadInfo.remainingChunks.size.coerceAtLeast(1)
            repeat(2) {
                if (uploadInfo.remainingChunks.isNotEmpty()) {
                    Uri.parse(
                        metadata.mediaUri
                    )?.let {
                        N_2.e {
                            for (chunkIndex in uploadInfo.remainingChunks.toList()) {
                                val uploadResult = uploadChunk(
                                    context,
                                    it,
                                    fileKeeperApi,
                                    uploadInfo.uploadUrl,
                                    chunkIndex,
                                    uploadInfo.chunkSize,
                                    backendParams.sessionToken,
                                    metadata.mediaSize,
                                    backendParams.apiKey
                                )
                                if (uploadResult.second != MediaUploadStatus.Success) {
                                    Log.i(
                                        TAG,
                                        "Failed to upload chunk ${uploadResult.first}"
                                    )
                                } else {
                                    // In this variant progress is sent for every successful chunk,
                                    // regardless of what removeChunk returns, and there is no
                                    // cancellation check.
                                    requestStorage.removeChunk(
                                        requestUuid,
                                        uploadResult.first
                                    )
                                    progressChannel.send(progressStepPercent.toFloat())
                                }
                            }
                        }
                    }
                }
            }
            finishUpload(
                fileKeeperApi,
                uploadInfo.finishUrl,
                backendParams.sessionToken,
                backendParams.apiKey
            )
        }
    }
}

/*
 * Uploads one chunk of a media file and turns any failure into an UploadError result for that
 * chunk index. A caller can therefore collect per-chunk outcomes without handling exceptions
 * itself.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.net.Uri
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.IMediaUploadRequest
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.logging.Log

private const val TAG = "Grym/MediaUpload/Uploader"

internal suspend fun CoroutineScope.uploadChunkSafely(
    context: Context,
    uri: Uri?,
    fileKeeperApi: IFileKeeperApi,
    request: IMediaUploadRequest,
    chunkIndex: Int,
    mediaSize: Long,
    backendParams: BackendParams,
): Pair<Int, MediaUploadStatus> =
    try {
        // A null uri or a missing uploadInfo throws NullPointerException here, which the generic
        // catch below reports as UploadError. mediaSize is narrowed to Int for the uploader.
        MediaUploader.uploadChunk(
            context = context,
            mediaUri = uri!!,
            fileKeeperApi = fileKeeperApi,
            uploadUrl = request.uploadInfo!!.uploadUrl,
            chunkIndex = chunkIndex,
            chunkSize = request.uploadInfo!!.chunkSize,
            sessionToken = request.token,
            mediaSize = mediaSize.toInt(),
            apiKey = backendParams.apiKey,
        )
    } catch (e: UnknownHostException) {
        // ensureActive rethrows cancellation if the surrounding scope was cancelled, so a
        // cancelled upload is not reported as a network error. The same check is repeated in each
        // catch.
        ensureActive()
        Log.w(TAG, "Unknown host")
        Pair(chunkIndex, MediaUploadStatus.UploadError)
    } catch (e: SocketTimeoutException) {
        ensureActive()
        Log.w(TAG, "Socket timeout")
        Pair(chunkIndex, MediaUploadStatus.UploadError)
    } catch (error: Exception) {
        ensureActive()
        Log.w(TAG, "Uploading chunk error ${error.message}, $error")
        Pair(chunkIndex, MediaUploadStatus.UploadError)
    }

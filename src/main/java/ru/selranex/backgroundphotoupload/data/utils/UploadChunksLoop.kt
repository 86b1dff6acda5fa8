/*
 * Uploads a media item's remaining chunks in rounds of up to two parallel async tasks, and awaits
 * each round before starting the next. Each chunk that succeeds is removed from the shared
 * uploadInfo, and onChunksChanged runs after every full round. The function returns a terminal
 * status when the media is unsupported or missing, or when the work is cancelled. Otherwise it
 * returns Unit, and upload errors are left in result.
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.net.Uri

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive

import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus.MediaNotFound
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus.MediaUnsupported
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus.Success
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus.UploadError
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.logging.Log

internal suspend fun CoroutineScope.uploadChunksLoop(
    uploadInfo: UploadInfo,
    onChunksChanged: suspend () -> Unit,
    context: Context,
    uri: Uri,
    api: IFileKeeperApi,
    token: String,
    mediaSize: Long,
    apiKey: String,
    result: Ref.ObjectRef<MediaUploadStatus?>,
    isCancelled: suspend () -> Boolean
): Any {
    // This local copy drives scheduling. The shared uploadInfo.remainingChunks shrinks only on
    // success, so failed chunks stay listed there while this loop never schedules them again.
    val remainingChunks = uploadInfo.remainingChunks.toMutableList()
    val deferredChunks =
        mutableListOf<Deferred<Pair<Int, MediaUploadStatus>>>()///Pair<chunkNumber,UploadStatus>
    while (remainingChunks.isNotEmpty()) {
        val availableSlotsCount = 2
        // Takes at most two chunks per round; with 5 remaining, the rounds take 2, 2, then 1.
        for (i in 0 until (remainingChunks.size.coerceAtMost(availableSlotsCount))) {
            val chunkNumber = remainingChunks.removeAt(0)
            Log.d("Grym/MediaUpload/Uploader", "try upload chunk $chunkNumber")
            val defChunk = async {
                try {
                    val uploadedChunkResult = MediaUploader.uploadChunk(
                        context,
                        uri,
                        api,
                        uploadInfo.uploadUrl,
                        chunkNumber,
                        uploadInfo.chunkSize,
                        token,
                        mediaSize.toInt(),
                        apiKey
                    )
                    return@async uploadedChunkResult
                } catch (ex: UnknownHostException) {
                    // If the coroutine was cancelled, ensureActive throws rather than letting the
                    // failure be reported as an upload error.
                    ensureActive()
                    Log.w("Grym/MediaUpload/Uploader", "Unknown host")
                } catch (ex: SocketTimeoutException) {
                    ensureActive()
                    Log.w("Grym/MediaUpload/Uploader", "Socket timeout")
                } catch (ex: SecurityException) {
                    ensureActive()
                    Log.w("Grym/MediaUpload/Uploader", "Can't read media")
                    return@async Pair(chunkNumber, MediaNotFound)
                } catch (ex: Exception) {
                    ensureActive()
                    Log.w("Grym/MediaUpload/Uploader", "Uploading chunk error ${ex.message}, $ex")
                }
                // Network errors and other exceptions fall through to here and mark the chunk
                // UploadError, whereas SecurityException maps to MediaNotFound.
                return@async Pair(chunkNumber, UploadError)
            }
            deferredChunks += defChunk
        }
        // Results are awaited in launch order; an early return leaves any unawaited tasks of the
        // round running in this scope.
        for (dfc in deferredChunks) {
            val (p, status) = dfc.await()
            when (status) {
                Success -> {
                    uploadInfo.remainingChunks.remove(p)
                }

                UploadError -> {
                    // Records the error but keeps going, so one failed chunk does not stop the
                    // others.
                    result.element = status
                }

                MediaUnsupported -> {
                    return MediaUnsupported
                }

                MediaNotFound -> {
                    // Clearing the shared list leaves no chunks pending for this media.
                    uploadInfo.remainingChunks.clear()
                    return MediaNotFound
                }

            }

            // Checked after each awaited chunk; cancellation is reported as Success.
            if (isCancelled.invoke()) return Success
        }
        ensureActive()
        deferredChunks.clear()
        // Called once per round, after all of that round's results have been applied to
        // uploadInfo.
        onChunksChanged()
        Log.d("Grym/MediaUpload/Uploader", "change remaining chunks to [${uploadInfo.remainingChunks}]")
    }
    return Unit
}

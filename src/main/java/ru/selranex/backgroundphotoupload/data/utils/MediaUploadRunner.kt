/*
 * Drives one stored upload job through its stages and resumes from whatever state storage already
 * holds. It loads the job and skips terminal ones. It builds upload info if none exists and
 * registers the media with the init endpoint if no upload URL is saved. It then uploads chunks,
 * calls finish and marks the job done. The first two stages persist their results through
 * updateUploadInfo, so a rerun with the same UUID skips them; between stages it checks the stored
 * cancellation flag and coroutine activity, and progress goes out on the channel as (objectId,
 * candidateUuid, percent).
 */
package ru.selranex.backgroundphotoupload.data.utils

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import java.util.UUID
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.IPhotoUploadApi
import ru.selranex.backgroundphotoupload.data.api.MediaInitBody
import ru.selranex.backgroundphotoupload.data.api.MediaInitRequest
import ru.selranex.backgroundphotoupload.data.api.MediaInitResponse
import ru.selranex.backgroundphotoupload.data.api.mediaTypeToString
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadStatus
import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

/**
 * Runs media upload for a single work ID sequentially:
 * create upload info → register (init) → upload chunks → finish.
 *
 * Progress updates are sent through [progressChannel] as
 * (objectId, candidateUuid, percent) triples.
 *
 * @param workStorage storage for work state
 * @param workInfoUuid the work entry to process
 * @param context Android context for file I/O
 * @param progressChannel channel for sequential progress delivery to the callback
 * @param mediaApi API client for the init endpoint
 * @param backendParams backend authentication parameters
 * @param fileKeeperApi API client for chunk uploading and finishing
 * @return the result of the upload
 */
internal suspend fun CoroutineScope.runMediaUpload(
    workStorage: IPhotoUploadWorkInfoStorage,
    workInfoUuid: UUID,
    context: Context,
    progressChannel: Channel<Triple<String, String, Int>>,
    mediaApi: IPhotoUploadApi,
    backendParams: BackendParams,
    fileKeeperApi: IFileKeeperApi,
): MediaUploadResult {
    val DebugTag = "Grym/MediaUpload/Uploader"
    var progressPercent = 0
    // A missing entry is reported as UploadError, so the caller sees a failure rather than a
    // silent success.
    val uploadInfoDto = workStorage.getWorkInfoById(workInfoUuid) ?: run {
        Log.w(DebugTag, "Can't find work with UUID $workInfoUuid")
        return MediaUploadResult.UploadError()
    }

    // Terminal statuses return Success before any file or network access, so running a finished,
    // canceled or unsupported job again does nothing.
    if (uploadInfoDto.status == IPhotoUploadWorkInfoStorage.WorkStatus.Done
        || uploadInfoDto.status == IPhotoUploadWorkInfoStorage.WorkStatus.Canceled
        || uploadInfoDto.status == IPhotoUploadWorkInfoStorage.WorkStatus.Unsupported
    ) {
        Log.d(DebugTag, "Won't upload media with status Done, Canceled or Unsupported")
        return MediaUploadResult.Success()
    }

    val uri = Uri.parse(uploadInfoDto.uri)
    var uploadInfo: UploadInfo
    // Start of uploading. During it, we need to register this and get response with upload link and list of chunks we need to upload
    if (null == uploadInfoDto.uploadInfo) {
        Log.i(DebugTag, "Don't have uploadInfo, create it")
        // The result is either an UploadError, returned at once, or an UploadInfo; any other type
        // would throw ClassCastException at the cast below.
        val result = MediaUploader.createMediaUploadInfo(context, uri)
        if (result is MediaUploadResult.UploadError) {
            return result
        }
        uploadInfo = result as UploadInfo
        uploadInfoDto.uploadInfo = uploadInfo

        // Persisting here lets a later run reuse this info, including its hash, instead of
        // creating it again.
        workStorage.updateUploadInfo(uploadInfoDto.id, uploadInfoDto.uploadInfo)
        progressPercent += 5
        progressChannel.send(Triple(uploadInfoDto.objectId, uploadInfoDto.candidateUuid, progressPercent))
    }

    // A job cancelled through storage ends with Success rather than an error, so cancellation is
    // not treated as a failed upload.
    if (workStorage.workIsCancelled(uploadInfoDto.id)) {
        return MediaUploadResult.Success()
    }

    // Separate from the storage flag, this throws CancellationException if the coroutine scope
    // itself was cancelled.
    ensureActive()
    // Non-null here because it was either loaded from storage or assigned in the branch above.
    uploadInfo = uploadInfoDto.uploadInfo!!
    // Send init request only if upload url doesn't exist
    if (uploadInfo.uploadUrl.isEmpty()) {
        try {
            val mediaSize = MediaPrepareUtils.getMediaSize(context, uri)
            // For registering upload we need to send InitRequest and get response
            val response = mediaApi.mediaInit(
                "2",
                authToken = uploadInfoDto.token,
                objectId = uploadInfoDto.objectId,
                apiKey = backendParams.apiKey,
                body = MediaInitBody(
                    media = listOf(
                        MediaInitRequest(
                            uid = uploadInfoDto.candidateUuid,
                            type = mediaTypeToString(uploadInfoDto.type),
                            size = mediaSize,
                            hash = uploadInfo.hash,
                            albumId = uploadInfoDto.albumId
                        )
                    )
                )
            )

            // The also inside the condition captures the cast body into mediaInfoResponse. Init
            // fails on an unsuccessful HTTP status, on a body that is not a MediaInitResponse, or
            // on an empty media list.
            var mediaInfoResponse: MediaInitResponse? = null
            if (!response.isSuccessful || (response.body() as? MediaInitResponse).also { mediaInfoResponse = it } == null
                || mediaInfoResponse!!.media.isEmpty()
            ) {
                Log.w(DebugTag, "Media init failed, response: $response")
                return MediaUploadResult.UploadError()
            }

            // Only one MediaInitRequest was sent, so only the first returned entry is used.
            val media = mediaInfoResponse!!.media.first()
            val chunkNumber = media.chunksNumber
            val chunkSize = media.maxChunkSize
            Log.d(DebugTag, "Will upload ${uploadInfoDto}.id size: $mediaSize byte, into $chunkNumber chunks of $chunkSize")
            uploadInfo.photoUuid = media.id
            uploadInfo.uploadUrl = media.uploadUrl
            uploadInfo.finishUrl = media.finishUrl
            uploadInfo.chunkNumber = media.chunksNumber
            uploadInfo.chunkSize = media.maxChunkSize
            // Every chunk starts as pending; for example, chunksNumber 3 gives remainingChunks [0,
            // 1, 2].
            uploadInfo.remainingChunks = (0 until media.chunksNumber).toMutableList()

            // Saving the non-empty uploadUrl makes a later run skip the init request.
            workStorage.updateUploadInfo(uploadInfoDto.id, uploadInfo)

            progressPercent = 5
            progressChannel.send(
                Triple(
                    uploadInfoDto.objectId,
                    uploadInfoDto.candidateUuid,
                    progressPercent
                )
            )
        } catch (e: Exception) {
            // If the scope was cancelled, this rethrows as cancellation, so coroutine cancellation
            // that surfaces as an exception is not reported as an UploadError.
            ensureActive()
            Log.e(DebugTag, "Init request failed: ${e.message}")
            return MediaUploadResult.UploadError()
        }
    }

    if (workStorage.workIsCancelled(uploadInfoDto.id)) {
        return MediaUploadResult.Success()
    }

    ensureActive()
    // The upload polls the stored cancellation flag through isCancelled. Each onChunksChanged call
    // passes updateProgress a fresh IntRef that holds the current progressPercent.
    val status = MediaUploader.uploadChunksFromUploadInfo(
        context,
        uri,
        fileKeeperApi,
        uploadInfoDto.token,
        uploadInfo,
        backendParams.apiKey,
        isCancelled = { isWorkCancelled(workStorage, uploadInfoDto) },
        onChunksChanged = {
            updateProgress(workStorage, uploadInfoDto, Ref.IntRef().apply { element = progressPercent }, progressChannel)
        }
    )

    // Any chunk status other than Success becomes a generic UploadError.
    if (status != MediaUploadStatus.Success) {
        return MediaUploadResult.UploadError()
    }

    if (workStorage.workIsCancelled(uploadInfoDto.id)) {
        return MediaUploadResult.Success()
    }

    ensureActive()
    // Uses the finishUrl saved from the init response, either in this run or in an earlier one.
    val finishResult = MediaUploader.finishUpload(
        fileKeeperApi,
        uploadInfo.finishUrl,
        uploadInfoDto.token,
        backendParams.apiKey
    )
    // A failed finish result is returned unchanged, so the caller sees its specific kind.
    if (finishResult !is MediaUploadResult.Success) {
        return finishResult
    }

    // The job is marked done, and 100 percent is sent, only after finish succeeds.
    workStorage.markWorkAsDone(uploadInfoDto.id)
    progressChannel.send(Triple(uploadInfoDto.objectId, uploadInfoDto.candidateUuid, 100))

    return finishResult
}

/*
 * Uploads a media file to a file-keeping backend in chunks and then finishes the upload, through
 * two entry points that read their state from different storages. The first reads upload info from
 * a work-info record. If only incomplete data is stored, it first builds that info with
 * makeUploadInfo. It then sends each remaining chunk, removes a chunk from storage when it
 * succeeds, reports progress on the channel, and calls finishUpload unless the work was cancelled.
 * The second needs complete metadata from a request storage and runs the same chunk loop and
 * finish call. Progress is split into fixed preparation steps plus an equal share per remaining
 * chunk.
 */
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


    /**
     * Returns early with the preparation result when it is not Success, returns UploadTaskCanceled
     * when storage reports cancellation after the chunk passes, and otherwise returns the result
     * of finishUpload.
     */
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
                // A missing record, missing client info or missing media info all give null here
                // and end in UploadError at 84.
                val workInfo =
                    workStorage.getWorkInfoById(workInfoUuid)?.uploadClientInfo?.uploadMediaInfo
                if (workInfo != null) {
                    // ComprehensiveData is used as it is, while IncompleteData still needs upload
                    // info built from the URI and hash. Any other subtype yields UploadError.
                    when (workInfo) {
                        is MediaUploadInfo.ComprehensiveData ->
                            MediaUploadResult.Success(workInfo)

                        is MediaUploadInfo.IncompleteData -> {
                            // The first preparation step is reported only when upload info must
                            // still be built.
                            progressChannel.send(UPLOAD_PROGRESS_STEP.toFloat())
                            // Every non-success variant from makeUploadInfo is passed through
                            // unchanged, so the caller sees the exact reason.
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

            // Only Success continues. The early return in the else branch lets the compiler treat
            // the value as Success below, which gives access to config.
            when (uploadMediaInfoResult) {
                is MediaUploadResult.Success -> {
                    // Sends twice the step value once preparation has succeeded, whether or not
                    // the send at 59 ran.
                    progressChannel.send(UPLOAD_PROGRESS_STEP * 2.toFloat())
                }

                else -> {
                    return@g uploadMediaInfoResult
                }
            }

            val uploadInfo = uploadMediaInfoResult.config.mediaUploadInfo
            // The range left after the two preparation steps is shared across the remaining
            // chunks. For example, if MAX were 100 and STEP 10 with 4 chunks left, each successful
            // chunk sends (100 − 20) / 4 = 20. coerceAtLeast(1) keeps the divisor nonzero when no
            // chunks remain.
            val progressStepPercent =
                (UPLOAD_PROGRESS_MAX - UPLOAD_PROGRESS_STEP * 2) / uploadInfo.remainingChunks.size.coerceAtLeast(1)
            // Runs the chunk loop at most twice, and each pass first checks that uploadInfo still
            // lists remaining chunks.
            repeat(2) {
                if (uploadInfo.remainingChunks.isNotEmpty()) {
                    Uri.parse(
                        uploadMediaInfoResult.config.savedMediaUri
                    )?.let {
                        N_2.e {
                            // toList() makes a new list, so the loop walks a fixed snapshot of
                            // indices while chunks are being removed from storage.
                            for (chunkIndex in uploadInfo.remainingChunks.toList()) {
                                // Cancellation is checked before each chunk, so after a cancel the
                                // remaining indices are skipped without being sent.
                                if (!workStorage.isUploadWorkCanceled(workInfoUuid)) {
                                    // The returned pair carries the chunk index in first and the
                                    // status in second, and both are used below.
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
                                    // A failed chunk is only logged and stays in storage, so it
                                    // does not abort the upload.
                                    if (uploadResult.second != MediaUploadStatus.Success) {
                                        Log.i(
                                            TAG,
                                            "Failed to upload chunk ${uploadResult.first}"
                                        )
                                    } else {
                                        // Progress is sent only when removeChunk returns non-null.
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
            // Checked after the passes, so a cancelled job does not reach finishUpload.
            if (workStorage.isUploadWorkCanceled(workInfoUuid)) {
                return@g MediaUploadResult.UploadTaskCanceled()
            }

            // The last expression of the block, which calls the finish URL with the same session
            // token and API key used for the chunks.
            finishUpload(
                fileKeeperApi,
                uploadInfo.finishUrl,
                backendParams.sessionToken,
                backendParams.apiKey
            )
        }
    }

    /**
     * Handles a stored upload request, which must already hold complete metadata because this path
     * cannot build missing upload info.
     */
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
            // Absent metadata ends with UploadError before any chunk is sent.
            val metadata =
                requestStorage.getMetadata(requestUuid)
                    ?: return@g MediaUploadResult.UploadError()

            // IncompleteData is rejected. The empty ComprehensiveData branch lets metadata be
            // smart-cast, so uploadInfo, mediaUri and mediaSize can be read below.
            when (metadata) {
                is MediaUploadInfo.IncompleteData -> {
                    return@g MediaUploadResult.UploadError()
                }

                is MediaUploadInfo.ComprehensiveData -> {}
            }

            val uploadInfo = metadata.uploadInfo
            // Uses the same split as the work-info path, with the divisor kept at least 1 when the
            // chunk list is empty.
            val progressStepPercent =
                (UPLOAD_PROGRESS_MAX - UPLOAD_PROGRESS_STEP * 2) / uploadInfo.remainingChunks.size.coerceAtLeast(1)
            repeat(2) {
                if (uploadInfo.remainingChunks.isNotEmpty()) {
                    Uri.parse(
                        metadata.mediaUri
                    )?.let {
                        N_2.e {
                            // This path has no cancellation check, so every index in the snapshot
                            // is sent in each pass.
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
                                    // Unlike the work-info path, progress is sent after each
                                    // successful chunk whatever removeChunk returns.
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
            // Reached after both passes with no cancellation check, and its result becomes this
            // path's result.
            finishUpload(
                fileKeeperApi,
                uploadInfo.finishUrl,
                backendParams.sessionToken,
                backendParams.apiKey
            )
        }
    }
}

/*
 * Saves a work item's upload info, recomputes its percentage from the finished chunks, and sends
 * the percentage on a channel together with the object and candidate ids.
 */
package ru.selranex.backgroundphotoupload.data.utils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.Channel

import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

internal suspend fun updateProgress(
    workStorage: IPhotoUploadWorkInfoStorage,
    workInfo: RequestsStorageWorkInfo,
    progress: Ref.IntRef,
    progressChannel: Channel<Triple<String, String, Int>>
) {
    workStorage.updateUploadInfo(workInfo.id, workInfo.uploadInfo)
    // Progress runs from 5 to 95 by finished chunks, using integer math: 10 chunks with 4
    // remaining gives 5+90*6/10=59.
    progress.element = 5 + 90 * (workInfo.uploadInfo!!.chunkNumber -
            workInfo.uploadInfo!!.remainingChunks.size) /
            workInfo.uploadInfo!!.chunkNumber
    Log.d("Grym/MediaUpload/Uploader", "progress changed to ${progress.element}")
    progressChannel.send(
        Triple(
            workInfo.objectId,
            workInfo.candidateUuid,
            progress.element
        )
    )
}

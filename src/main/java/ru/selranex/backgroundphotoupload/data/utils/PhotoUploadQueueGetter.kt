/*
 * Builds the pending upload queue for one object as a JSON string. It asks the work-info storage
 * for the pending entries under the given object id and auth token. Each entry becomes a
 * MediaCandidate whose work status is translated to a media status. The list is logged and then
 * serialized with Gson.
 */
package ru.selranex.backgroundphotoupload.data.utils

import com.google.gson.Gson
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.MediaCandidate
import ru.selranex.backgroundphotoupload.domain.entity.workStatusToMediaStatus
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log

internal class PhotoUploadQueueGetter(
    private val photoUploadWorkInfoStorage: IPhotoUploadWorkInfoStorage,
) {
    companion object {
        const val TAG =
            "Grym/MediaUpload/QG"
    }

    fun uploadQueue(objectId: String, authToken: AuthToken): String {
        val queue = photoUploadWorkInfoStorage.getPendingWorkInfosForObjectId(objectId, authToken)
            .map {
                val uuid = it.candidateUuid
                // uploadInfo is nullable, so photoId may be null; it is used only in the log line.
                val photoId = it.uploadInfo?.photoUuid
                Log.d(TAG, "Candidate: uuid $uuid, photoId: $photoId, status: ${it.status}")
                // The status is mapped from the work status.
                MediaCandidate(
                    uuid = uuid,
                    objectId = it.objectId,
                    previewPath = it.previewPath,
                    status = workStatusToMediaStatus(it.status),
                    bssData = it.bssData,
                    uri =  it.uri,
                    type = it.type,
                    albumId = it.albumId,
                )
            }


        Log.d(TAG, "Queue: $queue")

        // An empty result serializes to an empty JSON array.
        return Gson().toJson(queue)
    }
}

/*
 * Holds the stored record of one background upload job, with mutable status, timestamp and upload
 * details serialized under the shown JSON keys. The secondary constructor builds a new record from
 * a media candidate and an auth token by copying the candidate's fields. The previewPath field is
 * written under the key "storedPhotoPath", so anything reading this JSON must use that key.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage

public data class RequestsStorageWorkInfo(
    /** Идентификатор задачи */
    @SerializedName("id")
    val id: UUID,

    /** Текущий статус задачи */
    @SerializedName("status")
    var status: IPhotoUploadWorkInfoStorage.WorkStatus,

    /** Временная метка задачи */
    @SerializedName("timestamp")
    var timestamp: Long,

    /** Идентификатор объекта */
    @SerializedName("objectId")
    var objectId: String,

    /** Uuid кандидата  */
    @SerializedName("candidateUuid")
    var candidateUuid: String,

    /** Путь к сохраненному фото */
    @SerializedName("storedPhotoPath")
    var previewPath: String,

    @SerializedName("type")
    var type: MediaType,

    /** Путь к файлу */
    @SerializedName("uri")
    var uri: String,

    /** Авторизационный токен  */
    @SerializedName("token")
    var token: String,

    /** bss данные */
    @SerializedName("bssData")
    var bssData: String,

    /** Информация о загрузке */
    @SerializedName("uploadInfo")
    var uploadInfo: UploadInfo? = null,

    @SerializedName("albumId")
    var albumId: String
)  {

    /**
     * Each call draws a new random UUID, starts at status Added and leaves uploadInfo null, so two
     * records built from the same candidate still get distinct ids.
     */
    public constructor(
        candidate: MediaCandidate,
        authToken: String,
        ts: Long,
    ) : this(
        id = UUID.randomUUID(),
        status = IPhotoUploadWorkInfoStorage.WorkStatus.Added,
        timestamp = ts,
        objectId = candidate.objectId,
        candidateUuid = candidate.uuid,
        previewPath = candidate.previewPath,
        type = candidate.type,
        uri = candidate.uri,
        token = authToken,
        bssData = candidate.bssData,
        albumId = candidate.albumId,
    )
}

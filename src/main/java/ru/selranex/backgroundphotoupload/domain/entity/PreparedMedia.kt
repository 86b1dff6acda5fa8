package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the JSON format, so renaming a property is safe but changing a key
 * breaks reading data written earlier. Only prepareStatus has a default, null.
 */
public data class PreparedMedia(
    /** Тип медиа */
    @SerializedName("type")
    val type: MediaType,

    /** Путь к файлу превью */
    @SerializedName("previewPath")
    val previewPath: String,

    /** Путь к файлу */
    @SerializedName("uri")
    val uri: String,

    /** Ширина */
    @SerializedName("width")
    val width: Int,

    /** Высота */
    @SerializedName("height")
    val height: Int,

    @SerializedName("prepareStatus")
    val prepareStatus: MediaPreparationError? = null,

    @SerializedName("persistable")
    val persistable: Boolean,

    /** Исходный путь к файлу */
    @SerializedName("originalUri")
    val originalUri: String,

    /** Размер файла */
    @SerializedName("size")
    val size: Long,

    /** md5 файла */
    @SerializedName("md5")
    val md5: String
)

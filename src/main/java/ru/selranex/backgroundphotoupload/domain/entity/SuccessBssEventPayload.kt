package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * Пэйлоад, который передается в событии об успешной отправке фотографии
 *
 * @param backendPhotoUuid id, полученный от бэкенда
 * @param creationTime время создания фотографии
 * @param provider источник фотографии
 * @param author автор фотографии
 */
data class SuccessBssEventPayload (
        @SerializedName("backendPhotoUuid") var backendPhotoUuid: String,
        @SerializedName("creationTime") var creationTime: String,
        @SerializedName("provider") var provider: String,
        @SerializedName("author") var author: String
)

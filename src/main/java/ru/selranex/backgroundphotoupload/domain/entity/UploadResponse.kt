package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/// Сериализует фотографию в JSON
fun photoToString(photo: Photo): String {
    return Gson().toJson(photo)
}

/// Разбирает ответ сервера из JSON
fun uploadResponseFromJson(json: String): UploadResponse {
    // Malformed JSON makes Gson throw JsonSyntaxException instead of returning a response.
    return Gson().fromJson(json, UploadResponse::class.java)
}

/**
 * A missing "result" key leaves result null despite its non-null type.
 */
data class UploadResponse(
        @SerializedName("result") var result: Result
)

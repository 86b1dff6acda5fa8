package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * Error text of a failed upload, sent inside the BSS error payload.
 */
internal data class ErrorInfo(
    @SerializedName("message") var message: String
)

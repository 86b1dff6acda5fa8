/*
 * Gson-mapped error entry with a code, a message and an optional attribute.
 */
package ru.selranex.backgroundphotoupload.data.api

import com.google.gson.annotations.SerializedName

internal data class ResponseError(
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
    @SerializedName("attribute") val attribute: String? = null,
)

/*
 * Immutable bundle of media type, auth token and version, backend URL and string data.
 */
package ru.selranex.backgroundphotoupload.data.utils

internal data class MediaUploadInitData(
    val type: String?,
    val authToken: String,
    val authVersion: String,
    val backendUrl: String,
    val data: Map<String, String>,
)

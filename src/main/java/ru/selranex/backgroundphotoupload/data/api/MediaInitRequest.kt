/*
 * One media entry to initialize; Gson leaves albumId out of the JSON when it is null.
 */
package ru.selranex.backgroundphotoupload.data.api

internal data class MediaInitRequest(
    val uid: String,
    val type: String,
    val size: Long,
    val hash: String,
    val albumId: String? = null,
)

/*
 * Request wrapper that sends several media init entries in one list.
 */
package ru.selranex.backgroundphotoupload.data.api

internal data class MediaInitBody(
    val media: List<MediaInitRequest>,
)

/*
 * Turns a MediaType into a lowercase string; adding a type breaks this exhaustive when.
 */
package ru.selranex.backgroundphotoupload.data.api

import ru.selranex.backgroundphotoupload.domain.entity.MediaType

internal fun mediaTypeToString(type: MediaType): String = when (type) {
    MediaType.Photo -> "photo"
    MediaType.Video -> "video"
}

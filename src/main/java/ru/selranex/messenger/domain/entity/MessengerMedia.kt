/*
 * Holds one chat media item: its ids, preview path, type and URI, all mutable.
 */
package ru.selranex.messenger.domain.entity

import ru.selranex.backgroundphotoupload.domain.entity.MediaType

data class MessengerMedia(
    var uuid: String,
    var chatId: String,
    var previewPath: String,
    var type: MediaType,
    var uri: String
)

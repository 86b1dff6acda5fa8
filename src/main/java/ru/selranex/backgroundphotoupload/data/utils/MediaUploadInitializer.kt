package ru.selranex.backgroundphotoupload.data.utils

import ru.selranex.backgroundphotoupload.data.api.MediaInitRequest
import ru.selranex.backgroundphotoupload.domain.entity.MediaInitResult

/**
 * Opens an upload on the backend that owns the media: sends the init request and returns where the
 * chunks go, or null when the backend refuses it. Made by MediaUploadInitializerRegistry from the
 * request's "type" key.
 */
internal interface IMediaUploadInitializer {
    suspend fun init(initRequest: MediaInitRequest): MediaInitResult?
}

package ru.selranex.backgroundphotoupload.domain.repository

import kotlinx.coroutines.Job

import androidx.lifecycle.LifecycleOwner

import java.util.UUID

import kotlinx.coroutines.channels.Channel

import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.MediaUploadResult

/**
 * Internal counterpart of the public dispatcher, with the same request, start and channel
 * operations.
 */
interface IMediaUploadQueue {

    suspend fun addRequest(requestUuid: UUID)

    suspend fun cancelRequest(requestUuid: UUID)

    /**
     * Start request queue processing inside of lifecycle context.
     * @param lifecycleOwner - coroutine [LifecycleOwner].
     * @param backendParams - backend parameters to upload photos or other media.
     */
    fun startQueue(lifecycleOwner: LifecycleOwner, backendParams: BackendParams): Job

    /**
     * Receives one UploadStatus per finished request, carrying its result.
     */
    val statusChannel: Channel<Pair<UUID, MediaUploadResult>>

    /**
     * Progress values arrive per request UUID and may repeat for the same request.
     */
    val progressChannel: Channel<Triple<String, String, Int>>
}

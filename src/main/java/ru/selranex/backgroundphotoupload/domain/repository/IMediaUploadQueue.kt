package ru.selranex.backgroundphotoupload.domain.repository

import coroutines.Job

import androidx.lifecycle.LifecycleOwner

import java.util.UUID

import channels.Channel

import ru.selranex.backgroundphotoupload.domain.entity.BackendParams

/**
 * Internal counterpart of the public dispatcher, with the same request, start and channel
 * operations.
 */
internal interface IMediaUploadQueue {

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
    fun getStatusChannel(): Channel<UploadStatus>

    /**
     * Progress values arrive per request UUID and may repeat for the same request.
     */
    fun getProgressChannel(): Channel<UploadProgress>
}

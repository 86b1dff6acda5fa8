package ru.selranex.backgroundphotoupload.domain.repository

import kotlinx.coroutines.Job

import androidx.lifecycle.LifecycleOwner

import java.util.UUID

import kotlinx.coroutines.channels.Channel

import ru.selranex.backgroundphotoupload.domain.entity.BackendParams

/**
 * Interface to start upload dispatcher and add or cancel requests from lifecycleless context.
 */
public interface IMediaUploadDispatcher {

    /**
     * Add request into dispatcher for further processing.
     * @param requestUUID - UUID of request.
     */
    public suspend fun addRequest(requestUUID: UUID)

    /**
     * Cancel request to cease it processing.
     * @param requestUUID - UUID of request to cancel.
     */
    public suspend fun cancelRequest(requestUUID: UUID)

    /**
     * Start request queue processing inside of lifecycle context.
     * @param lifecycleOwner - coroutine [LifecycleOwner].
     */
    public fun start(lifecycleOwner: LifecycleOwner, backendParams: BackendParams): Job

    /**
     * Get status channel as hot flow to collect status and mark requests as done or failed.
     * @return Channel with status.
     */
    public val statusChannel: Channel<UploadStatus>

    /**
     * Get progress channel as hot flow to collect upload progress of requests.
     * @return Channel with progress.
     */
    public val progressChannel: Channel<UploadProgress>

}

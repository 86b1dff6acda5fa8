/*
 * Declares how background upload work is scheduled: enqueue a stored photo with credentials and
 * backend settings, observe pending work, and stop or cancel one work item. Every method takes the
 * wrapper through a WeakReference, so passing it does not by itself keep the wrapper from being
 * garbage collected.
 */
package ru.selranex.backgroundphotoupload.domain.platform

import java.lang.ref.WeakReference
import java.util.UUID
import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.StoredPhoto

interface IBackgroundPhotoUploadWorkManager {
    fun addObservesToPendingWorks(wrapper: WeakReference<BackgroundPhotoUploadWrapper>)

    suspend fun addUploadWork(
        wrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        photo: StoredPhoto,
        authCredentials: AuthToken,
        backendParams: BackendParams,
        createdAt: Long
    ): UUID


    /**
     * Stop and cancel both identify the work by RequestsStorageWorkInfo, not by the UUID that
     * addUploadWork returns.
     */
    suspend fun stopUploadWork(
        wrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workIdInfo: RequestsStorageWorkInfo
    )

    suspend fun cancelUploadWork(
        wrapper: WeakReference<BackgroundPhotoUploadWrapper>,
        workIdInfo: RequestsStorageWorkInfo
    )
}

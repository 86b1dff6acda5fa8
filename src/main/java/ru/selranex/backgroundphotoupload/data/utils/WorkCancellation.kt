/*
 * Asks the work storage whether the work item with this workInfo's id is cancelled, and returns
 * its answer unchanged.
 */
package ru.selranex.backgroundphotoupload.data.utils

import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage

internal suspend fun isWorkCancelled(
    workStorage: IPhotoUploadWorkInfoStorage,
    workInfo: RequestsStorageWorkInfo
) =
    workStorage.workIsCancelled(
        id = workInfo.id
    )

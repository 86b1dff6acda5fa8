package ru.selranex.backgroundphotoupload.data.utils

import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.platform.IBackgroundPhotoUploadWorkManager
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoPool
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.backgroundphotoupload.domain.repository.NotEnoughSpaceAfterShrinkException
import ru.selranex.logging.Log

internal class PhotoPoolSizeUtils(
    private val photoPool: IPhotoPool,
    private val photoUploadWorkInfoStorage: IPhotoUploadWorkInfoStorage,
    private val photoUploadWorkManager: IBackgroundPhotoUploadWorkManager,
) {

    /**
     * Serialises both pool-shrinking operations so their removals and space checks never overlap.
     */
    private val mutex = Mutex()

    /**
     * Удаляет файлы неудачных запросов на загрузку фоток.
     * */
    private fun removeFailedWorksFiles() {
        photoUploadWorkInfoStorage.failedWorks
            .map { requestStorageWorkInfo -> requestStorageWorkInfo.storedPhotoPath }
            .also {
                Log.i(TAG, "Remove failed stored files: $it")
            }.forEach { fileName ->
                photoPool.removePhoto(fileName)
            }
    }

    /**
     * Удаляет все файлы из фотопула за исключением тех,
     * которые относятся к незавершённым запросам на загрузку.
     * Если места всё равно не хватает, это только логируется.
     * */
    suspend fun removeAllFilesExceptPending() {
        mutex.withLock {
            // Files of pending works are kept so their uploads can still read them; every other
            // file in the pool is removed.
            photoUploadWorkInfoStorage.pendingWorks
                .map { requestStorageWorkInfo -> requestStorageWorkInfo.storedPhotoPath }
                .also {
                    Log.i(TAG, "Remove all files except pending: $it")
                }.let { pendingFiles ->
                    photoPool.removeAllFilesExcept(filterToKeep = pendingFiles)
                }
            // A shortfall here is only logged with the exception attached; callers are not told.
            if (photoPool.enoughSpace().not()) {
                Log.e(
                    TAG,
                    "Still not enough space in photo pool after shrink",
                    NotEnoughSpaceAfterShrinkException(),
                )
            }
        }
    }

    /**
     * При попытке загрузить новую фотографию можно обнаружить,
     * что места в фотопуле не хватит на её сохранение.
     * Поэтому сначала из фотопула удаляются файлы неудачных запросов,
     * а если места всё равно не хватает, то останавливается первая работа, которая одновременно
     * 1) ещё в процессе
     * 2) не является [requestId] */
    suspend fun shrinkPoolAndStopWorkExcept(
        backgroundPhotoUploadWrapperImpl: WeakReference<BackgroundPhotoUploadWrapper>,
        requestId: UUID,
    ) {
        // Holding the mutex keeps failed-file removal and the space check from interleaving with
        // removeAllFilesExceptPending.
        mutex.withLock {
            removeFailedWorksFiles()
            // Space is checked once; at most one old work is stopped per call and space is not
            // rechecked afterwards.
            val enoughSpaceAfterShrink = photoPool.enoughSpace()
            if (!enoughSpaceAfterShrink) {
                // first() throws NoSuchElementException when every in-progress work is requestId
                // or none exist; that case is only logged and nothing is stopped.
                try {
                    photoUploadWorkInfoStorage.worksInProgress
                        .first { it.id != requestId }
                        .also {
                            Log.i(TAG, "Stop old upload work: ${it.id}")
                        }
                        .let { oldUploadWork ->
                            photoUploadWorkManager.stopUploadWork(
                                backgroundPhotoUploadWrapperImpl,
                                oldUploadWork,
                            )
                        }
                } catch (e: NoSuchElementException) {
                    // например, в фотопуле слишком много
                    // посторонних файлов
                    Log.i(TAG, "No old works for stopping")
                }
            }
        }
    }

    companion object {
        const val TAG = "Grym/BgPhotoUpload/Val"
        /**
         * 30 days in milliseconds: 30 * 24 * 60 * 60 = 2,592,000, times 1000L gives 2,592,000,000,
         * which overflows Int, hence the Long factor.
         */
        const val MAX_STORED_FAILED_WORK_TIME_MILLIS: Long = 30 * 24 * 60 * 60 * 1000L
    }
}

/*
 * Packs a BackgroundUploadProgress into WorkManager Data under the keys workId and progress.
 */
@file:JvmName("PhotoUploadWorkKt")

package ru.selranex.backgroundphotoupload.data.platform

import androidx.work.Data
import ru.selranex.backgroundphotoupload.domain.repository.BackgroundUploadProgress

internal fun BackgroundUploadProgress.asData() =
    Data.Builder()
        .putString("workId", workId)
        .putInt("progress", progress)
        .build()

/*
 * Builds one WorkManager request for PhotoUploadWorker. The request needs a non-roaming network
 * and retries with exponential backoff starting at 300 seconds. It asks for expedited execution
 * but falls back to ordinary work when out of quota, and it carries the backend parameters as
 * input data under the given tag.
 */
package ru.selranex.backgroundphotoupload.data.platform

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import java.util.concurrent.TimeUnit
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams

class PhotoUploadWork(
    backendParams: BackendParams, tag: String
) {
    val worker: OneTimeWorkRequest =
        OneTimeWorkRequest.Builder(PhotoUploadWorker::class.java)
            .setConstraints(createConstraints())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, START_BACKOFF_TIME, TimeUnit.SECONDS)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setInputData(inputData(backendParams))
            .addTag(tag)
            .build()

    companion object {
        const val START_BACKOFF_TIME = 300L

        fun createConstraints() = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.NOT_ROAMING)
            .build()

        // Every key/value pair from properties() becomes one Data entry with the same key.
        fun inputData(backendParams: BackendParams): Data {
            val properties = backendParams.properties()
            return Data.Builder().apply {
                properties.toList().forEach {
                    put(it.first, it.second)
                }
            }.build()
        }
    }
}

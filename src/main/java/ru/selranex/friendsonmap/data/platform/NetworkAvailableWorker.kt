/*
 * Background job that WorkManager runs once the connected-network request from NetworkTriggerImpl
 * is met. It resolves NetworkTriggerUsecase through Koin and passes it the network-available
 * event.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.usecase.NetworkTriggerUsecase
import ru.selranex.logging.Log

internal class NetworkAvailableWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    /**
     * The use case is resolved lazily inside doWork. The call blocks until processNetworkAvailable
     * finishes, and success is reported whenever that call returns without throwing.
     */
    override suspend fun doWork(): Result {
        val useCase: NetworkTriggerUsecase by inject()

        Log.i(TAG, "Start background worker")

        runBlocking {
            useCase.processNetworkAvailable()
        }

        return Result.success()
    }

    companion object {
        const val TAG = "Grym/FriendsOnMap/NetworkAvailableWorker"
    }
}

/*
 * Background job that WorkManager runs once the metered-network constraint from
 * NetworkTriggerImpl.setupNetworkWork is met. It passes the network-change event to
 * NetworkTriggerUsecase, which it resolves through Koin.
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

class OneWakeUpWorker(private val appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params), KoinComponent {
    /**
     * Blocks until processNetworkChange completes, then reports success whenever that call returns
     * without throwing.
     */
    override suspend fun doWork(): Result {

        val useCase: NetworkTriggerUsecase by inject()

        Log.i(NetworkAvailableWorker.TAG, "Start background worker")

        runBlocking {
            useCase.processNetworkChange()
        }

        return Result.success()
    }

    companion object {
        const val TAG = "Grym/FriendsOnMap/OneWakeUpWorker"
    }
}

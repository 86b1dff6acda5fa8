/*
 * Background job that WorkManager runs on each period scheduled by PeriodicJobRepoImpl. It hands
 * the wake-up to WakeOnPeriodicJobUsecase, which it resolves through Koin, and logs the start and
 * the end.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.usecase.WakeOnPeriodicJobUsecase
import ru.selranex.logging.Log

internal class PeriodicWakeUpWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params), KoinComponent {

    /**
     * Blocks until processWakeUp completes. The "Finish worker" line is logged only if that call
     * returns without throwing, and success is then reported.
     */
    override suspend fun doWork(): Result {
        Log.i(TAG, "Start periodic worker")

        val useCase: WakeOnPeriodicJobUsecase by inject()

        runBlocking {
            useCase.processWakeUp()
        }

        Log.i(TAG, "Finish worker")

        return Result.success()
    }

    companion object {

        const val TAG = "Grym/FriendsOnMap/PeriodicWakeUpWorker"
    }
}

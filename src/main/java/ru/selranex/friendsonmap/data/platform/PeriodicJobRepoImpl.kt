/*
 * Schedules the repeating WorkManager job that runs PeriodicWakeUpWorker and replaces any earlier
 * job under the same tag. A requested interval shorter than 15 minutes is raised to 15 minutes.
 * The first run waits one full interval, and the only constraint is that the battery is not low.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.logging.Log
import java.util.concurrent.TimeUnit

class PeriodicJobRepoImpl(private val context: Context) : IPeriodicJobRepo {

    override fun setupPeriodicWork(intervalMs: Long) {
        cancelPeriodicWork()

        // Example: a request of 60000 ms is below 900000 ms, so it is logged, and both the period
        // and the initial delay become 900000 ms.
        var correctInterval = intervalMs

        if (intervalMs < MIN_INTERVAL_MS){
            Log.w(TAG, "setup period work with $intervalMs - Interval too short")
            correctInterval = MIN_INTERVAL_MS
        }

        val workRequest = PeriodicWorkRequestBuilder<PeriodicWakeUpWorker>(correctInterval, TimeUnit.MILLISECONDS)
            .setConstraints(createConstraints())
            .addTag(periodicWorkTag)
            .setInitialDelay(correctInterval, TimeUnit.MILLISECONDS)
            .build()

        workManager.enqueue(workRequest)
    }

    override fun cancelPeriodicWork() {
        workManager.cancelAllWorkByTag(periodicWorkTag)
    }

    private fun createConstraints(): Constraints {
        val builder = Constraints.Builder()
            .setRequiresBatteryNotLow(true)

        return builder.build()
    }

    /**
     * This is set during construction despite its position, so it exists before any method can use
     * it.
     */
    private val workManager = WorkManager.getInstance(context)

    companion object {
        const val TAG = "Grym/FriendsOnMap/PeriodicWakeUpRepo"
        private const val periodicWorkTag = "friendsPeriodicWork"
        const val MIN_INTERVAL_MS = 15 * 60 * 1000L // 15 minutes in milliseconds
    }

}

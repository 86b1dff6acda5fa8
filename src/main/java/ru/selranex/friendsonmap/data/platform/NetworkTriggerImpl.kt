/*
 * Schedules one-shot WorkManager jobs tied to network conditions. OneWakeUpWorker waits for a
 * metered network, and NetworkAvailableWorker waits for any connection. Each kind of request
 * carries its own tag, and the cancel methods remove every job under that tag. Every request also
 * waits until the battery is not low.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger

class NetworkTriggerImpl(private val context: Context) : INetworkTrigger {

    private val _workManager: WorkManager = WorkManager.getInstance(context)

    /**
     * Any pending request under networkWorkTag is cancelled first, so repeated calls replace the
     * queued OneWakeUpWorker instead of adding another one.
     */
    override fun setupNetworkWork() {
        cancelNetworkWork()

        val work = OneTimeWorkRequestBuilder<OneWakeUpWorker>()
            .setConstraints(createConstraints(NetworkType.METERED))
            .addTag(networkWorkTag)
            .build()

        _workManager.enqueue(work)
    }

    /**
     * Unlike setupNetworkWork, this does not cancel earlier requests. Each call adds another
     * pending job under networkAvailableTag until cancelAvailableTrigger is called.
     */
    override fun setupAvailableTrigger() {
        val work = OneTimeWorkRequestBuilder<NetworkAvailableWorker>()
            .setConstraints(createConstraints(NetworkType.CONNECTED))
            .addTag(networkAvailableTag)
            .build()

        _workManager.enqueue(work)
    }

    override fun cancelAvailableTrigger() {
        _workManager.cancelAllWorkByTag(networkAvailableTag)
    }

    override fun cancelNetworkWork() {
        _workManager.cancelAllWorkByTag(networkWorkTag)
    }

    private fun createConstraints(networkType: NetworkType): Constraints {
        val builder = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .setRequiresBatteryNotLow(true)

        return builder.build()
    }

    private companion object {
        private const val TAG = "Grym/FriendsOnMap/NetworkTrigger"

        private const val networkWorkTag = "networkTrigger"
        private const val networkAvailableTag = "networkAvailable"
    }
}

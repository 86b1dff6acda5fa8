/*
 * Forwards stored BSS tech events through the wrapper's activity while that activity is resumed.
 * At construction it hooks the activity's lifecycle so that each resume calls subscribeToStorage,
 * which runs one job collecting the storage's event flow. Each event goes through sendBssEvent and
 * is removed from storage only when sending reports success. The wrapper is held weakly, so a
 * cleared wrapper makes each step skip.
 */
package ru.selranex.friendsonmap.domain.usecase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.selranex.friendsonmap.data.platform.BssTechEventsWrapper
import ru.selranex.friendsonmap.domain.entity.BssTechEvent
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.logging.Log
import java.lang.ref.WeakReference

class SendingBssTechEventsUsecase(
    private val techEventsWrapper: WeakReference<BssTechEventsWrapper>,
    private val bssEventsStorage: IBssTechEventsStorage
) {

    companion object {
        const val TAG = "Grym/FriendsOnMap/SendingBssTechEventsUsecase"
        const val FOREGROUND_LOCATION_SERVICE = "ForegroundLocationService"
    }

    /**
     * The single collection job, checked and replaced only by subscribeToStorage.
     */
    private var job: Job? = null

    init {
        Log.d(TAG, "create usecase")
        // If the wrapper or its activity is already gone here, no subscription is ever made.
        techEventsWrapper.get()?.mActivity?.let { activity ->
                activity.lifecycleScope.launch {
                    // Re-subscribe every time the activity reaches the RESUMED state
                    activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        withContext(Dispatchers.Main) {
                            Log.d(TAG, "usecase resumed: subscribing to storage")
                            subscribeToStorage()
                        }
                    }
                }
            } ?: Log.e(TAG, "activity from wrapper is null")
    }

    /**
     * Returns false, leaving the event stored, when the wrapper is gone or the event type has no
     * mapped name; otherwise returns the wrapper's own result.
     */
    private fun sendBssEvent(bssEvent: BssTechEvent): Boolean {
        val wrapper = techEventsWrapper.get() ?: return false
        var eventType: String? = null

        when (bssEvent.eventType) {
            IBssTechEventsStorage.EventType.ForegroundLocationService -> {
                eventType = FOREGROUND_LOCATION_SERVICE
            }
            else -> {}
        }
        if (eventType == null) return false

        return wrapper.sendBssTechEvent(eventType, bssEvent.payload, bssEvent.value, bssEvent.timestamp)
    }

    private fun subscribeToStorage() {
        // The job is launched in the activity's scope, not inside the resumed block, so it keeps
        // running through a pause; this check stops a second collector on the next resume.
        if (job?.isActive == true) {
            Log.w(TAG, "subscribeToStorage already running! Skipping new subscription.")
            return
        }
        job?.cancel()
        job = techEventsWrapper.get()?.mActivity?.lifecycleScope?.launch {
            try {
                bssEventsStorage.getEvents().collect { events ->
                    events.forEach { event ->
                        if (!isActive) return@collect
                        Log.d(TAG, "Sending event in foreground: $event")
                        // Unsent events stay in storage.
                        if (sendBssEvent(event)) {
                            bssEventsStorage.removeEvent(event.id)
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception ends collection and leaves the job inactive, so the next resume
                // starts a fresh one.
                Log.e(TAG, "Error in subscribeToStorage: ${e.message}")
            }
        }
    }

    fun doStartupOperations() {
        Log.i(TAG, "Do startup operations")
    }

}

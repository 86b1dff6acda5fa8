package app.di

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The SDK's analytics tracker: the reporters hand it their events through [track]; it logs each and
 * publishes it to whoever collects [events]. The container keeps it under [AnalyticsTracker2].
 */
class AnalyticsTracker {
    /**
     * Late collectors get the last 16 events. With 64 extra slots, tryEmit fails only when a slow
     * collector leaves all 80 slots full.
     */
    private val tracked = MutableSharedFlow<Any>(replay = 16, extraBufferCapacity = 64)

    val events: SharedFlow<Any> = tracked.asSharedFlow()

    fun track(event: Any) {
        Logger2.logDebug("ANALYTICS", "Событие аналитики - $event")
        // The result is ignored, so an event that finds the buffer full is only logged.
        tracked.tryEmit(event)
    }

    fun send(event: Any) = track(event)

    companion object {
        /** Tracks through the tracker of the process-wide container. */
        fun track(event: Any) = DiContainer.shared.get(AnalyticsTracker2::class).track(event)

        fun send(event: Any) = track(event)
    }
}

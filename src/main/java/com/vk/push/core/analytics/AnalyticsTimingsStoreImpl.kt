/*
 * Records start times per string key in a concurrent map and reports milliseconds elapsed since
 * then. Event classes are keyed by simple name, so storeTiming must precede getTimePassed for the
 * same key.
 */
package com.vk.push.core.analytics

import android.os.SystemClock
import com.vk.push.common.analytics.AnalyticsTimingsStore
import com.vk.push.common.analytics.BaseAnalyticsEvent
import java.util.concurrent.ConcurrentHashMap

internal class AnalyticsTimingsStoreImpl : AnalyticsTimingsStore {

    private val storedTimings = ConcurrentHashMap<String, Long>()

    override fun getTimePassed(key: String): Long {
        // An unknown key yields 0 rather than an error.
        val startedTime = storedTimings[key] ?: return 0L

        return SystemClock.elapsedRealtime() - startedTime
    }

    override fun storeTiming(key: String) {
        // Storing again overwrites the earlier start. elapsedRealtime does not jump when the wall
        // clock changes.
        storedTimings[key] = SystemClock.elapsedRealtime()
    }

    override fun storeTiming(event: Class<out BaseAnalyticsEvent>) {
        storeTiming(event.simpleName)
    }

    override fun getTimePassed(event: Class<out BaseAnalyticsEvent>): Long {
        return getTimePassed(event.simpleName)
    }
}

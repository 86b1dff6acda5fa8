/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common.analytics

/** Keeps start times by key (or event class) and reports the time passed since. */
interface AnalyticsTimingsStore {
    fun getTimePassed(key: String): Long
    fun storeTiming(key: String)
    fun storeTiming(event: Class<out BaseAnalyticsEvent>)
    fun getTimePassed(event: Class<out BaseAnalyticsEvent>): Long
}

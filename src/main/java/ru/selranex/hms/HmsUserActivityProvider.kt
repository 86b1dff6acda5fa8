/*
 * Provides a user activity tracker that reports itself unavailable and whose start and stop
 * tracking calls do nothing.
 */
package ru.selranex.hms

import android.content.Context
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider

class HmsUserActivityProvider(private val context: Context) : IUserActivityProvider {

    override fun available(): Boolean {
        return false
    }

    override fun startTrackActivity() {}

    override fun stopTrackActivity() {}
}

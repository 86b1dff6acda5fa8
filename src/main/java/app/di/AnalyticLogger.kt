/*
 * Forwards messages to Logger2 at info level, falling back to Android error logging on exceptions.
 */
package app.di

import android.util.Log

object AnalyticLogger : LogSink {
    override fun log(message: String) {
        try {
            Logger2.logInfo("SID_ANALYTIC_LOGGER", message)
        } catch (error: Exception) {
            Log.e("SID_ANALYTIC_LOGGER", message)
        }
    }
}

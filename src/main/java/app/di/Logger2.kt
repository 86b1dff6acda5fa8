/*
 * Thin wrapper over android.util.Log: errors always print, passing the throwable along only when
 * one is given, while info and warning print just when condition is true and drop the throwable.
 */
package app.di

import android.util.Log

object Logger2 {
    fun logError(tag: String, message: String) {
        logErrorWithCause(tag, message)
    }

    fun logErrorWithCause(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, message)
        }
    }

    /**
     * Empty body, so every debug call, whatever its condition, prints nothing, including the ones
     * in the DI resolvers.
     */
    fun logDebug(tag: String, message: String, throwable: Throwable? = null, condition: Boolean = false) {
        // Ничего не выводит.
    }



    fun logInfo(tag: String, message: String, throwable: Throwable? = null, condition: Boolean = false) {
        if (condition) {
            Log.i(tag, message)
        }
    }

    fun logWarning(tag: String, message: String, throwable: Throwable? = null, condition: Boolean = false) {
        if (condition) {
            Log.w(tag, message)
        }
    }
}

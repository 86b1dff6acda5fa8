package app.di

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands a URI to another app (a PDF reader, a browser) through ACTION_VIEW.
 */
object UriOpener {
    /**
     * Returns true when an activity took the URI, false when none could open it.
     */
    fun tryOpen(context: Context, uri: Uri): Boolean = try {
        // The context may not be an Activity, so the new-task flag is set.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Reached only when startActivity did not throw.
        true
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught; other exceptions, such as SecurityException, reach the
        // caller.
        Logger2.logWarning("UriOpener", "No app can open $uri", e)
        false
    }
}

package app.sid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens an address outside the SDK, in whatever app the system picks for ACTION_VIEW (usually the
 * browser). Outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK, as Android requires.
 */
object BrowserOpener {

    fun open(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // With no handler, ActivityNotFoundException goes to the caller; nothing here catches it.
        context.startActivity(intent)
    }
}

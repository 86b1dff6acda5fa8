package app.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links outside the SDK's own screens.
 */
object LinkOpener {
    /**
     * Hands the link to whichever app handles it (browser, bank app). A context that is not an
     * activity needs FLAG_ACTIVITY_NEW_TASK to start one.
     */
    object External {
        fun open(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

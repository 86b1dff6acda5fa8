package app.di

import android.content.Context
import android.net.Uri
import app.sid.BrowserOpener

/**
 * Opens links outside the SDK's own screens.
 */
object LinkOpener {
    /** Hands the link to whichever app handles it (browser, bank app), as [BrowserOpener] does. */
    object External {
        /**
         * Behaves exactly as BrowserOpener.open does, failures included.
         */
        fun open(context: Context, uri: Uri) = BrowserOpener.open(context, uri)
    }
}

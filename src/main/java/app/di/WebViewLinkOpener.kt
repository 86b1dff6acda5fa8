package app.di

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

/**
 * Opens a URI in an external app, then always reports it through onUriOpened.
 */
class WebViewLinkOpener(
    val onUriOpened: (Uri) -> Unit,
    val webView: WebView,
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        // A failure to start the activity is ignored; the callback still runs.
        runCatching {
            val context = webView.context

            val intent =
                Intent(Intent.ACTION_VIEW, uri).apply {
                    // The flag is needed because the context may not be an Activity; without it
                    // startActivity can throw outside an activity context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

            context.startActivity(intent)
        }

        onUriOpened(uri)
    }
}

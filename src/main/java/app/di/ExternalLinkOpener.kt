package app.di

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

class ExternalLinkOpener(
    private val onUri: (Uri) -> Unit,
    private val isRedirect: Boolean,
    private val webView: WebView,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // Any failure to start the activity is swallowed, so onUri is still called.
        runCatching {
            // An activity is started only when the view is not a redirect one.
            if (!isRedirect) {
                webView.context.startActivity(
                    Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        return onUri(uri)
    }
}

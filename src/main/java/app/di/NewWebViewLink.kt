package app.di

import android.net.Uri

/**
 * Receives a link the page wants opened in a new web view; as a `(Uri) -> Unit` it hands over the
 * link with no colour.
 */
interface NewWebViewLink : (Uri) -> Unit {
    fun onRunNewWebView(link: String, realColorPC: String)

    /**
     * A link passed as a Uri always reaches onRunNewWebView with an empty realColorPC.
     */
    override fun invoke(uri: Uri) = onRunNewWebView(uri.toString(), "")
}

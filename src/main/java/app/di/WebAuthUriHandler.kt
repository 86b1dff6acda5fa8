package app.di

import android.net.Uri
import android.webkit.WebView

internal class WebAuthUriHandler(
    private val onOpen: (Boolean) -> Unit,
    private val view: WebView,
    private val onPdf: (String) -> Unit,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // onOpen is signalled before the open attempt, whatever the result.
        onOpen(true)
        val opened = UriOpener.tryOpen(view.context, uri)
        val urlString = uri.toString()
        // Links that could not be opened externally and point to a PDF are shown in-app
        if (!opened && urlString.endsWith(".pdf")) {
            onPdf(urlString)
        }
    }
}

package app.di

import android.net.Uri
import android.webkit.WebView

class PdfUrlHandler(
    private val webView: WebView,
    private val onNonPdfLoaded: () -> Unit
) : (Uri) -> Unit {
    /**
     * Gives the URI to UriOpener first and chooses a fallback only if that fails.
     */
    fun onUriLoaded(uri: Uri) {
        val hasPdf = UriOpener.tryOpen(webView.context, uri)
        val urlString = uri.toString()
        // A PDF that could not be opened elsewhere is shown through the Google Docs viewer
        if (!hasPdf && urlString.endsWith(".pdf")) {
            // Load the viewer inside this WebView rather than leaving it blank.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=$urlString")
        }
        // The callback fires only when UriOpener opened the URI; a plain non-PDF failure gets no
        // fallback and no callback.
        if (hasPdf) {
            onNonPdfLoaded.invoke()
        }
        return
    }

    override fun invoke(uri: Uri) {
        return onUriLoaded(uri)
    }
}

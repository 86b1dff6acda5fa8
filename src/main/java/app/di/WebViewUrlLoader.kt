package app.di

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.MutableState

class WebViewUrlLoader(
    private val webViewHost: AppStateHolder,
    private val urlState: MutableState<String>,
    private val canGoBackState: MutableState<Boolean>,
) : Function1<WebView, Unit> {

    override fun invoke(webView: WebView) {
        // Only load the URL when there is no saved state to restore from
        if (webViewHost.savedState == null) {
            webView.loadUrl(urlState.value)
            webView.saveState(Bundle())
        }

        // Refreshed on every call, restores included, so back-navigation state always matches the
        // WebView's current history.
        canGoBackState.value = webView.canGoBack()
    }
}

/*
 * Each call hands the stored WebView and onReady to goBackOrInvoke.
 */
package app.di

import android.webkit.WebView

class WebViewSetupAction(
    val webView: WebView,
    val onReady: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        goBackOrInvoke(webView, onReady)
    }
}

/*
 * Wraps a WebView and a listener as a no-argument function that hands both to goBackOrInvoke.
 */
package app.di

import android.webkit.WebView

class BackKeyListenerSetup(
    private val webView: WebView,
    private val listener: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        goBackOrInvoke(webView, listener)
    }
}

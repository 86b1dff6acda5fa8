/*
 * Passes each input string to typeText on the wrapped WebView and returns nothing.
 */
package app.di

import android.webkit.WebView

class WebViewScriptRunner(
    val webView: WebView
) : (String) -> Unit {
    override operator fun invoke(input: String) {
  webView.typeText(input)
    }
}

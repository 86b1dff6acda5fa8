/*
 * Passes each received string to typeText on the held WebView.
 */
package app.di

import android.webkit.WebView

internal class TypeTextCallback(private val webView: WebView) : (String) -> Unit {
    override fun invoke(input: String) {
        webView.typeText(input)
    }
}

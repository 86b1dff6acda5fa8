/*
 * Shared WebView callback that takes a view, a URL and a flag and ignores all three.
 */
package app.di

import android.webkit.WebView

@Suppress("UnusedVariable", "UNUSED_PARAMETER")
object PageLoadListener : Function3<WebView?, String?, Boolean, Unit> {
    override fun invoke(view: WebView?, url: String?, flag: Boolean) {
    }
}

/*
 * Records whether a page finished loading and, on each call, refreshes the back-navigation flag
 * from the WebView's history.
 */
package app.di

import android.webkit.WebView
import androidx.compose.runtime.MutableState

class PageFinishedListener(
    private val webView: WebView,
    private val finished: MutableState<Boolean>,
    private val canGoBack: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(isFinished: Boolean) {

        finished.value = isFinished
        canGoBack.value = webView.canGoBack()
    }
}

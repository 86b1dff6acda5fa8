/*
 * Saves the WebView's state into a new Bundle kept on the AppStateHolder, then sets the visibility
 * flag.
 */
package app.di

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.MutableState

class WebViewStateSaver2(
    private val stateHolder: AppStateHolder,
    private val webView: WebView,
    private val webViewVisible: MutableState<Boolean>
) : (String, Boolean) -> Unit {
    override fun invoke(url: String, isError: Boolean) {
        val bundle = Bundle()
        webView.saveState(bundle)
        stateHolder.savedState = bundle
        // webViewVisible becomes true exactly when isError is true.
        webViewVisible.value = isError
        return
    }
}

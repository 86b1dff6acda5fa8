package app.di

import android.webkit.WebView
import androidx.compose.runtime.MutableState

/**
 * Called with a navigation flag; it stores the flag and refreshes the back-navigation state from
 * the WebView.
 */
class WebViewNavigationState(private val webView: WebView, private val booleanState: MutableState<Boolean>, private val canGoBackState: MutableState<Boolean>):(Boolean) -> Unit {
    override fun invoke(value: Boolean) {

        booleanState.value = value
        // От webView получили флаг, можно ли перейти назад по URL
        canGoBackState.value = webView.canGoBack()
    }
}

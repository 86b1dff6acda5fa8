package app.di

import android.webkit.WebView
import androidx.compose.runtime.MutableState

/**
 * Передаёт веб-вью и действие в [goBackOrInvoke].
 *
 * @param onLoaded Действие, передаваемое вместе с веб-вью.
 * @see WebView
 */
internal class WebViewLoadAction(
    private val onLoaded: () -> Unit,
    private val webViewLazy: MutableState<*>,
) : () -> Unit {

    override fun invoke() {
        // The cast requires the lazy value to be a WebView; resolving it may create the view on
        // first call.
        goBackOrInvoke(webViewLazy.value as WebView, onLoaded)
    }
}

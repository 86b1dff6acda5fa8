/*
 * A view callback that, for a WebView, loads the URL from urlState only while owner.value is null.
 * On every call it also copies the WebView's back-navigation ability into canGoBackState.
 */
package app.di

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class WebViewSetup(
    val owner: AppStateHolder,
    val urlState: MutableState<String>,
    val canGoBackState: MutableState<Boolean>,
) : (View) -> Unit {

    override fun invoke(webView: View) {
        (webView as? WebView)?.let { wv ->
            // Загрузка начального URL, если состояние ещё не задано
            if (owner.value == null) {
                wv.loadUrl(urlState.value)
                wv.saveState(Bundle())
            }
            // Обновляем состояние кнопки "Назад"
            canGoBackState.value = wv.canGoBack()
        }
    }

}

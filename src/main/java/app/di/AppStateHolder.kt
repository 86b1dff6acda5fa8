package app.di

import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.ViewModel

/**
 * Keeps the auth WebView and its saved state across recompositions of the web view screen; the
 * screen takes it from its ViewModelStoreOwner.
 */
class AppStateHolder : ViewModel() {
    /** The WebView kept while the screen is away, on the application's context. */
    @JvmField
    var view: WebView? = null

    var webView: WebView?
        get() = view
        set(value) {
            view = value
        }

    /** The WebView state saved after a page load; null until a page has been loaded. */
    var savedState: Bundle? = null

    val value: Bundle? get() = savedState
}

/*
 * When its Compose effect is disposed, destroys the WebView held in the state, if there is one,
 * and clears the holder's view reference.
 */
package app.di;

import android.webkit.WebView;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

public final class WebViewDisposable implements DisposableEffectResult {
    public final AppStateHolder holder;
    public final MutableState webViewRef;

    public WebViewDisposable(AppStateHolder appStateHolder, MutableState webViewState) {
        this.holder = appStateHolder;
        this.webViewRef = webViewState;
    }

    @Override
    public final void dispose() {
        WebView webView = (WebView) this.webViewRef.getValue();
        if (webView != null) {
            webView.destroy();
        }
        // Cleared even when no WebView was set, so the holder keeps no view reference after
        // disposal.
        this.holder.view = null;
    }
}

/*
 * Hosts a web view under a header whose measured height pads the content, with a loading
 * indicator, an animated error panel and back handling. Remembered state holders are handed to
 * createWebView, which fills them, and to the ElkViewModel on each update; the view model also
 * receives the page state when the composable is disposed.
 */
package app.di

import android.view.View
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebViewWithClose(
    url: () -> String,
    modifier: Modifier = Modifier,
    onLoaded: () -> Unit = {},
    onError: () -> Unit = {},
    onClose: () -> Unit = {},
    onUrlChange: (String) -> Unit = {},
    onProgressChange: (Float) -> Unit = {},
    onBackPressed: () -> Unit = {},
    webViewNotAllow: () -> Unit = {},
    openPDFLink: (String) -> Unit = {},
    deeplinkWasRun: (String) -> Unit = {},
    onRedirectCT: () -> Unit = {},
) {
    val vm = rememberViewModel<ElkViewModel>(url())

    val currentUrl = remember { mutableStateOf(url()) }
    val errorMessage = remember { mutableStateOf("") }
    // Stays null until a web view is stored here; while null, both back actions fall through to
    // onError.
    val webView = remember { mutableStateOf<WebView?>(null) }
    val reloadRequested = remember { mutableStateOf(false) }
    // Without a saved page state the page is loaded from scratch, so the indicator starts visible
    val isLoading = remember { mutableStateOf(vm.savedState == null) }

    Box(modifier = modifier.fillMaxSize()) {
        // Set by the header's height callback; the web view and the indicator are padded by it so
        // the header does not cover them.
        val topBarHeight = remember { mutableStateOf(DefaultTopBarHeight) }

        // update runs on recomposition and forwards currentUrl and reloadRequested to the view
        // model only when the view is a real WebView, not the fallback View.
        AndroidView(
            factory = { context ->
                // A device that cannot create a web view gets webViewNotAllow and an empty view.
                runCatching { createWebView(
                    context = context,
                    viewModel = vm,
                    webView = webView,
                    isLoading = isLoading,
                    reloadRequested = reloadRequested,
                    errorMessage = errorMessage,
                    currentUrl = currentUrl,
                    onLoaded = onLoaded,
                    onError = onError,
                    onClose = onClose,
                    onUrlChange = onUrlChange,
                    onProgressChange = onProgressChange,
                    onBackPressed = onBackPressed,
                    openPDFLink = openPDFLink,
                    deeplinkWasRun = deeplinkWasRun,
                    onRedirectCT = onRedirectCT
                ) }.getOrElse { webViewNotAllow(); View(context) }
            },
            modifier = Modifier.padding(top = topBarHeight.value),
            update = { view -> if (view is WebView) vm.onWebViewUpdate(view, currentUrl, reloadRequested) }
        )

        WebViewLoadingIndicator(isLoading.value, Modifier.padding(top = topBarHeight.value))

        WebViewHeaderWithBackAndClose(
            { webView.value?.canGoBack() == true },
            Modifier,
            {
                val view = webView.value
                if (view != null && view.canGoBack()) view.goBack() else onError()
            },
            onError,
            { topBarHeight.value = it }
        )
    }

    // Visible only while errorMessage has non-blank text, so setting it back to blank hides the
    // panel.
    AnimatedVisibility(
        visible = errorMessage.value.isNotBlank(),
        enter = errorEnterTransition,
        exit = errorExitTransition
    ) {
        WebViewErrorContent(errorMessage.value, modifier, onLoaded)
    }

    // System back mirrors the header action: go back in history when possible, otherwise close
    // through onError.
    BackHandler {
        val view = webView.value
        if (view != null && view.canGoBack()) view.goBack() else onError()
    }

    // Keyed on Unit, so the state is saved once on leaving composition, with whatever webView
    // holds then, possibly null.
    DisposableEffect(Unit) {
        onDispose { vm.saveState(webView.value) }
    }
}

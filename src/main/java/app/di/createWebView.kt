package app.di

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableState

/**
 * Builds the web view of WebViewWithClose with the SDK's settings and client: page starts and
 * ends drive [isLoading] (and [onLoaded] once a page is shown), a failed page puts its message in
 * [errorMessage] and calls [onError], each visited address goes to [currentUrl] and [onUrlChange],
 * loading progress (0 to 1) to [onProgressChange], and the back key to [onBackPressed]. Deeplinks
 * go to [deeplinkWasRun], PDF links that cannot be opened outside to [openPDFLink], and a PDF opened
 * outside calls [onRedirectCT]. The page
 * itself is loaded or restored by [viewModel] when the view is updated, and a retry is asked for
 * through [reloadRequested]; [onClose] is left to the top bar.
 */
@Suppress("UNUSED_PARAMETER")
internal fun createWebView(
    context: Context,
    viewModel: ElkViewModel,
    webView: MutableState<WebView?>,
    isLoading: MutableState<Boolean>,
    reloadRequested: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    currentUrl: MutableState<String>,
    onLoaded: () -> Unit,
    onError: () -> Unit,
    onClose: () -> Unit,
    onUrlChange: (String) -> Unit,
    onProgressChange: (Float) -> Unit,
    onBackPressed: () -> Unit,
    openPDFLink: (String) -> Unit,
    deeplinkWasRun: (String) -> Unit,
    onRedirectCT: () -> Unit,
): WebView = WebView(context).apply {
    setBackKeyListener(onBackPressed)
    // Error pages neither update the URL nor clear the message, so a failed address keeps its
    // error shown.
    setupWebViewWithDefaults(
        onLoad = { finished ->
            isLoading.value = !finished
            if (finished && errorMessage.value.isBlank()) onLoaded()
        },
        onError = {
            errorMessage.value = "Не удалось загрузить страницу"
            onError()
        },
        deeplinkWasRun = deeplinkWasRun,
        onPDFLink = openPDFLink,
        onRedirectCT = onRedirectCT,
        startUpdateHost = { url, isError ->
            if (!isError) {
                // Clearing the error lets the next finished load call onLoaded, which is skipped
                // while a message is set.
                errorMessage.value = ""
                currentUrl.value = url
                onUrlChange(url)
            }
        },
    )
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // WebView reports 0 to 100; dividing by 100f gives 0.0 to 1.0, so 45 becomes 0.45.
            onProgressChange(newProgress / 100f)
        }
    }
    // Published last, once the clients and listeners are set, so the state only gets a configured
    // view.
    webView.value = this
}

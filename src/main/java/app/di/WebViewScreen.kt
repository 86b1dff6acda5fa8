/*
 * Composable screen that shows a URL in a WebView, or in PDFViewer for URLs ending in .pdf, under
 * a header with back and close. A WebView kept in an AppStateHolder, obtained with the URL as key,
 * is reattached on entry and handed back on disposal. On entry its MutableContextWrapper is
 * switched to the screen context, and on disposal back to the application context. The header, the
 * PDF viewer and system back share webViewState and canGoBackState, and every layer is offset by
 * paddingState.
 */
package app.di

import android.content.MutableContextWrapper
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import sid.sdk.ui.utils.extensions.getHeightStatusBar

@Composable
fun WebViewWithCloseWithoutWhitelist(
    url: () -> String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onClose: () -> Unit = {},
    onRetry: () -> Unit = {},
    onWebViewCreated: (WebView) -> Unit = {},
    onPageLoaded: (WebView) -> Unit = {},
    onExit: () -> Unit = {}
) {
    // The holder is requested with the URL as key. With no ViewModelStoreOwner in scope,
    // checkNotNull throws IllegalStateException with this message.
    val stateHolder: AppStateHolder =
        rememberViewModel(self = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }, key = url())

    // Captured once at first composition; later values of url() are not copied into this state
    // here.
    val currentUrlState = remember { mutableStateOf(url()) }

    val webViewState = remember { mutableStateOf<WebView?>(null) }
    val canGoBackState = remember { mutableStateOf(false) }
    // True only when the holder had no WebView at first composition; nothing in this function
    // changes it afterwards.
    val isEmpty = remember { mutableStateOf (stateHolder.webView == null) }
    // Re-evaluated only when the current URL changes; a URL ending in ".pdf" skips the WebView and
    // is shown through PDFViewer instead.
    val isPdf = remember(currentUrlState.value) { mutableStateOf(currentUrlState.value.endsWith(".pdf")) }
    val titleState = remember { mutableStateOf("") }

    // For a PDF the title carries the URL, which is also what PDFViewer loads and what makes the
    // PDF layer fade in.
    if (isPdf.value) {
        titleState.value = currentUrlState.value
    }

    // Both actions are built once and kept in state, so they hold the first onClose. They serve as
    // the header's back and close handlers and as PDFViewer's error and close handlers.
    val actionError = remember { mutableStateOf(ValidateInputAction(onClose, titleState, currentUrlState, webViewState)) }
    val actionLoading = remember { mutableStateOf(ConfirmInputAction(onClose, titleState, currentUrlState)) }

    val boxAndroid = modifier.fillMaxWidth()
    Box(modifier = boxAndroid) {
        // Top offset below the status bar and the header
        val statusBarHeight = getHeightStatusBar()
        // Starts at status bar height plus the fixed header height. The header then reports its
        // own value through onPaddingListener, and every layer below uses it as top padding.
        val paddingState = remember { mutableStateOf(statusBarHeight + WebViewHeaderHeight) }

        if (!isPdf.value) {
            // An exception thrown from this block calls onBack.
            runCatching {
                AndroidView(
                    factory = { context ->
                        // A kept WebView is moved onto this screen's context; a new one gets a
                        // context that can be moved so.
                        val webView = stateHolder.webView?.apply { (this.context as MutableContextWrapper).baseContext = context }
                            ?: WebView(MutableContextWrapper(context)).apply {
                            // Only a newly created WebView gets this client. A reused WebView
                            // keeps the client, and so the onPageLoaded, from the screen that
                            // created it.
                            webViewClient = object : WebViewClient() {
                                override fun onPageFinished(view: WebView, url: String?) {
                                    super.onPageFinished(view, url)
                                    onPageLoaded(view)
                                }
                            }
                            // The creation hook runs before the first load, so callers can
                            // configure the WebView before the URL is requested.
                            onWebViewCreated(this)
                            loadUrl(currentUrlState.value)
                        }
                        webViewState.value = webView
                        webView
                    },
                    modifier = Modifier.padding(top = paddingState.value),
                    update = { WebView ->

                        canGoBackState.value = WebView.canGoBack()

                    }
                )
            }.onFailure { onBack() }

            // Drawn after the WebView so it sits above it at the same top offset.
            WebViewLoadingIndicator(isEmpty.value, Modifier.padding(top = paddingState.value))
        }

        // Fades the PDF layer in on a soft spring once the title is non-blank, and out when it is
        // cleared. For example, a .pdf URL sets the title and alpha moves from 0 toward 1.
        val pdfAlpha = animateFloatAsState(
            targetValue = if (titleState.value.isNotBlank()) 1f else 0f,
            animationSpec = spring(stiffness = 50f),
            label = "WebViewPDFScreenLabel"
        )
        // While alpha is exactly 0 the PDF layer is left out of composition. It is only built once
        // a title appears and is removed when the fade-out ends.
        if (pdfAlpha.value != 0f) {
            Column(Modifier) {
                PDFViewer(
                    modifier = Modifier.padding(top = paddingState.value).alpha(pdfAlpha.value),
                    url = titleState.value,
                    onError = actionLoading.value,
                    onClose = actionLoading.value,
                    scale = 1f
                )
            }
        }

        // Declared last so it draws above the WebView and PDF layers. canGoBack is passed as a
        // lambda so the header reads the latest state.
        WebViewHeaderWithBackAndClose(
            { canGoBackState.value },
            Modifier,
            onBack = actionError.value,
            onClose = actionLoading.value,
            onPaddingListener = { paddingState.value = it },
        )
    }

    // System back walks the WebView history first. It closes the screen only when there is no
    // history or no WebView was created.
    BackHandlerView {
        val webView = webViewState.value
        if (webView != null && webView.canGoBack()) webView.goBack() else onClose()
    }

    // On leaving composition the current WebView goes back to the holder so the next visit can
    // reuse it; it lets go of the screen's activity, which may be going away.
    DisposableEffect(Unit) {
        onDispose {
            // Keyed on Unit, so this runs once when the screen leaves composition. If no WebView
            // was created, webViewState is null and the holder's WebView is cleared.
            stateHolder.webView = webViewState.value?.apply {
                (context as MutableContextWrapper).baseContext = context.applicationContext
            }
        }
    }
}

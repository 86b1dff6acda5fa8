/*
 * Renders the web authorization screen: a web view with a close control, a PDF viewer that fades
 * in over it, or an error screen with a refresh action. Colors come from the preferences in the UI
 * storage's properties flow, collected as Compose state, so each new value recomposes the screen.
 * One boolean state chooses between the web and error branches, and a second state inside the web
 * branch holds the PDF link that drives the viewer's fade.
 */
package app.di

import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.animateFloatAsState
import kotlin.LazyThreadSafetyMode

/**
 * Created once on first read under a lock and shared by every call of SIDWebAuth; the value is
 * cast to UiRamStorageImpl below.
 */
private val containerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, UiRamStorageProvider)

@Composable
fun SIDWebAuth(
    url: () -> String,
    modifier: Modifier = Modifier,
    webViewNotAllow: () -> Unit,
    closeButtonListener: () -> Unit,
    deeplinkWasRun: (String) -> Unit,
    onErrorScreen: () -> Unit,
    onRefreshErrorScreen: () -> Unit,
    onRedirectCT: () -> Unit,
) {
    val container = containerLazy.value
    val uiStorageImpl = container as UiRamStorageImpl
    val properties by uiStorageImpl.propertiesFlow.collectAsState()
    val colorsHolder = resolveColors(properties.preferences)
    // Starts on the web view; only the error callbacks and the PDF viewer's onError switch to
    // the error screen, and refresh switches back.
    var openWebViewAuth by remember { mutableStateOf(true) }

    if (!openWebViewAuth) {
        // Called during composition, so it runs on every recomposition while the error branch is
        // shown, not once per switch.
        onErrorScreen()
        WebViewAuthErrorScreen(
            color = colorsHolder,
            closeButtonListener = closeButtonListener,
            onRefreshClick = { onRefreshErrorScreen(); openWebViewAuth = true }
        )
    } else {
        // Remembered inside the web branch, so it is dropped while the error screen shows and
        // starts again as an empty link after a refresh.
        var openedPDFLink by remember { mutableStateOf("") }
        WebViewWithClose(
            url = url,
            modifier = modifier,
            webViewNotAllow = webViewNotAllow,
            onClose = closeButtonListener,
            onError = { openWebViewAuth = false },
            openPDFLink = { openedPDFLink = it },
            deeplinkWasRun = deeplinkWasRun,
            onRedirectCT = onRedirectCT
        )

        // Targets 1 for a non-blank link and 0 for a blank one; the low stiffness makes the fade
        // slow.
        val pdfAlpha = animateFloatAsState(
            targetValue = if (openedPDFLink.isNotBlank()) 1F else 0F,
            animationSpec = spring(stiffness = 50F),
            label = "WebViewPDFScreen"
        )

        // Keyed on the animated value rather than the link, so after onClose blanks the link the
        // viewer stays composed, with an empty url, until the alpha reaches 0.
        if (pdfAlpha.value != 0F) {
            PDFViewer(
                modifier.alpha(pdfAlpha.value),
                url = openedPDFLink,
                onError = { openWebViewAuth = false },
                onClose = { openedPDFLink = "" },
                verticalArrangement = Arrangement.spacedBy(12.dp),
                scale = 1F
            )
        }
    }
}

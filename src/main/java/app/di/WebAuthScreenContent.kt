/*
 * Builds the web authentication screen. It reports the show event, then renders SIDWebAuth filling
 * the screen, with each close, deeplink, error and redirect routed to a handler bound to this
 * activity.
 */
package app.di

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

/**
 * Returns a composable lambda; each time it runs it first reports a "Show" event tagged
 * "nativeScreen", with no final result.
 */
internal fun SIDWebAuthActivity.getWebAuthScreenContent() = @Composable {
    viewModel.apply {
        // generalRamStorage is the receiver of run, so its members are in scope while the event is
        // built.
        val eventInfo = generalRamStorage.run {
            NativeWebViewForAuth(
                sdkVersion = AppInfo.getVersionName(),
                screenType = "nativeScreen",
                finalEvent = null,
                eventType = "Show"
            )
        }
        analyticCollector.track(eventInfo)
    }

    // url is passed as a lambda, so state.url is read when SIDWebAuth calls it. Each deeplink
    // string is parsed to a Uri and handled by a new WebAuthDeeplinkHandler.
    SIDWebAuth(
        url = { state.url },
        modifier = Modifier.fillMaxSize(),
        webViewNotAllow = OpenUrlAndFinish(this),
        closeButtonListener = WebAuthCloseAction(this),
        deeplinkWasRun = { WebAuthDeeplinkHandler(this).invoke(Uri.parse(it)) },
        onErrorScreen = ShowAnalyticsAction(this),
        onRefreshErrorScreen = WebAuthClickTracker(this),
        onRedirectCT = this::finish
    )
}

package app.di

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

/**
 * Returns a composable lambda; each time it runs it first reports a "Show" event tagged
 * "nativeScreen", with no error message.
 */
internal fun SIDWebAuthActivity.getWebAuthScreenContent() = @Composable {
    getAnalyticsReporter().apply {
        val eventInfo = generalRamStorage.run {
            // Page URLs are read from generalRamStorage at composition time, so they reflect
            // whatever was stored last.
            NativeWebViewErrorForAuth(
                errorUrl = currentUrl,
                androidVersion = AppInfo.versionName,
                parentUri = url,
                tag = "nativeScreen",
                errorMessage = null,
                action = "Show"
            )
        }
        analyticCollector.sendEvent(eventInfo)
    }

    // All screen callbacks are bound to this activity, so state and navigation stay in the
    // activity.
    WebAuth(
        state = this::toWebAuthScreenState,
        modifier = Modifier.fillMaxSize(),
        onOpenUrl = this::openUrlAndFinish,
        onCloseScreenAction = this::onCloseWebAuthScreen,
        onDeeplinkAction = this::onDeeplinkWebAuthScreen,
        onShowAnalyticsAction = this::onShowAnalyticsWebAuthScreen,
        onRefreshClickAction = this::onRefreshClickWebAuthScreen,
        onFinish = this::finish
    )
}

/*
 * Handles a deeplink URI that reaches the web auth activity. It records a Close analytics event,
 * marked success when DeeplinkMatcher accepts the URI and fail with screen type nativeScreen
 * otherwise, then finishes the activity.
 */
package app.di

import android.net.Uri
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

internal class WebAuthDeeplinkHandler(
    private val activity: SIDWebAuthActivity
) : (Uri) -> Unit {
    override fun invoke(deeplinkUri: Uri) {
        // Only the matcher's answer picks the branch.
        if (DeeplinkMatcher.matches(deeplinkUri)) {
            activity.viewModel.analyticCollector.track(
                NativeWebViewForAuth(
                    clientId = activity.viewModel.generalRamStorage.currentClientId,
                    sdkVersion = AppInfo.getVersionName(),
                    screenType = null,
                    finalEvent = "success",
                    eventType = "Close"
                )
            )
        } else {
            activity.viewModel.analyticCollector.track(
                NativeWebViewForAuth(
                    clientId = activity.viewModel.generalRamStorage.currentClientId,
                    sdkVersion = AppInfo.getVersionName(),
                    screenType = "nativeScreen",
                    finalEvent = "fail",
                    eventType = "Close"
                )
            )
        }
        // Both branches reach this line, so every deeplink closes the activity after it is
        // tracked.
        activity.finish()
    }
}

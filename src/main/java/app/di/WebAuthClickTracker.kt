/*
 * Sends a Click analytics event from the web auth activity. The event carries the SDK version and
 * the client id from the activity's view model. It goes through that same view model's analytic
 * collector.
 */
package app.di

import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

/**
 * Функция для логирования аналитического события.
 */
class WebAuthClickTracker(private val activity: SIDWebAuthActivity) : () -> Unit{

    /** Функция для логирования аналитического события.
     */
    override fun invoke() {
        val viewModel = activity.viewModel
        val event =
            viewModel.authRamStorage.let {
                NativeWebViewForAuth(
                    sdkVersion = AppInfo.getVersionName(),
                    clientId = viewModel.generalRamStorage.currentClientId,
                    eventType = "Click",
                )
            }
        viewModel.analyticCollector.track(event)
    }
}

/*
 * Tracks a "Show" screen event for the web auth activity, built from the session id, the app
 * version name and the current URL.
 */
package app.di

import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

internal class ShowAnalyticsAction(private val activity: SIDWebAuthActivity) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.viewModel
        // Both storage casts throw ClassCastException if the view model holds other
        // implementations.
        val event = ScreenEvent(
            (viewModel.authRamStorage as EventDispatcher).sessionId,
            AppInfo2.getVersionName(),
            (viewModel.generalRamStorage as GeneralRamStorage2).getUrl(),
            "Show",
        )
        viewModel.analyticCollector.track(event)
    }
}

/*
 * Closes web authorization: sends CloseEvent through the activity's auth storage, tracks a
 * rejected NativeWebViewForAuth event, then finishes the activity.
 */
package app.di

import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

/**
 * Действие для закрытия веб-авторизации.
 *
 * @property activity Ссылка на активити веб-авторизации.
 */
internal class WebAuthCloseAction(
    private val activity: SIDWebAuthActivity,
) : () -> Unit {
    override fun invoke() {
        // This value must be an EventDispatcher, or the cast below throws before tracking or
        // finishing.
        val authStorage = activity.authRamStorage.value

        val viewModel = activity.viewModel

        (authStorage as EventDispatcher).onEvent(CloseEvent)

        val event = NativeWebViewForAuth(
            sdkVersion = AppInfo2.getVersionName(),
            finalEvent = "reject",
            eventType = "Show"
        )
        viewModel.analyticCollector.track(event)

        activity.finish()
    }
}

/*
 * When invoked, sends a webViewNotAllow analytics event with status Show for the web-view screen,
 * then opens the activity's URL in an external browser and finishes the activity.
 */
package app.di

import android.net.Uri
import app.sid.BrowserOpener
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

class OpenUrlAndFinish(private val activity: SIDWebAuthActivity) : () -> Unit {
    override fun invoke() {
        val presenter = activity.presenter
        // The sessionId lookup casts authRamStorage to EventDispatcher, which throws if the
        // storage is any other type.
        val event = AnalyticsEvent(
            sessionId = (presenter.authRamStorage as EventDispatcher).sessionId,
            appVersion = AppInfo.getVersionName(),
            source = OpenScreen.WEB_VIEW.value,
            type = "webViewNotAllow",
            status = "Show"
        )

        AnalyticsTracker.send(event)
        val uri = Uri.parse(activity.url)
        BrowserOpener.open(activity, uri)
        activity.finish()
    }
}

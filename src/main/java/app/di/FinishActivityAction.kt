/*
 * Callback that finishes the given web auth activity when it is invoked.
 */
package app.di

import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

private class FinishActivityAction(private val activity: SIDWebAuthActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}

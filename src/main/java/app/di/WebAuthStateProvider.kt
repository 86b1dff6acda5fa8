/*
 * Reads the activity's state property again on each call, with no caching.
 */
package app.di

import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

internal class WebAuthStateProvider(
    private val activity: SIDWebAuthActivity
) : () -> UiState {

    override fun invoke(): UiState = activity.state
}

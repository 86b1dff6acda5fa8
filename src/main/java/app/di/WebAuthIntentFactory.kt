/*
 * Builds the intent that opens SIDWebAuthActivity for a given URI.
 */
package app.di

import android.content.Context
import android.content.Intent
import android.net.Uri
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity

internal object WebAuthIntentFactory {
    fun createWebAuthIntent(
        activityContext: Context,
        uri: Uri,
    ): Intent =
        Intent(activityContext, SIDWebAuthActivity::class.java).apply {
            // The URI is passed as a string under the key "SIDWebAuthActivity", and the activity
            // has to read it with that same key.
            putExtra("SIDWebAuthActivity", uri.toString())
        }
}

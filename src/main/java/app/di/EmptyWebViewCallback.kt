/*
 * A no-op WebView callback that takes a view, a string and a flag and ignores all three.
 */
package app.di

import android.webkit.WebView

internal val EmptyWebViewCallback: (WebView, String, Boolean) -> Unit = { _, _, _ -> }

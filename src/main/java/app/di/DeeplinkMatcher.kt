package app.di

import android.net.Uri

/**
 * Tells whether a link the web sign-in page opened is the app's return deeplink: an address of
 * the form `scheme://host` (the form DeepLinkHandler reports) whose scheme is not a web one.
 */
internal object DeeplinkMatcher {
    private val webSchemes = setOf("http", "https")

    fun matches(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        return !uri.host.isNullOrBlank() && scheme.lowercase() !in webSchemes
    }
}

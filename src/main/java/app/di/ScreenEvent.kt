package app.di

/**
 * An analytics event about a screen of the SDK: the session it belongs to, the app version, the
 * url shown and what happened to the screen (e.g. "Show").
 */
data class ScreenEvent(
    val sessionId: String,
    val appVersion: String,
    val url: String,
    val status: String,
) : ListenerMarker

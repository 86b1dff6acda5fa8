package app.di

/**
 * Events the SDK publishes to the host app through EventDispatcher's channel.
 */
sealed interface SdkEvent {

    /**
     * A deep link came back to the SDK. link is null when the uri was missing or could not be
     * read; isDefault marks the fallback report for that case.
     */
    data class DeepLink(
        val link: String?,
        val isDefault: Boolean = false,
    ) : SdkEvent
}

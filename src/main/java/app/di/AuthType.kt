package app.di

import kotlinx.serialization.Serializable

/**
 * How the user signed in; stored with the app token and sent with analytics under [value].
 */
@Serializable
enum class AuthType(val value: String) {
    /**
     * Stored by constant name, not value: renaming a constant breaks stored tokens.
     */
    APP2APP("app2app"),
    WEB_VIEW("webview"),
    CUSTOM_TABS("customtabs"),
}

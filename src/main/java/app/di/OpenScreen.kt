package app.di

/**
 * Where sign-in opens, as the config's ssoOpenIn names it ("browser" or "webview").
 */
enum class OpenScreen(val value: String) {
    /**
     * value holds the config's ssoOpenIn text for each choice.
     */
    BROWSER("browser"),
    WEB_VIEW("webview"),
}

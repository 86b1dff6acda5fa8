package app.di

/**
 * Builds analytics events from RAM storage state and sends them to the tracker.
 */
class AuthAnalyticsReporter(
    private val analyticCollector: AnalyticsTracker2,
    @JvmField val generalRamStorage: GeneralRamStorage,
    @JvmField val authRamStorage: AuthRamStorage,
) {
    /**
     * The casts to GeneralRamStorage2 and EventDispatcher throw if other implementations are
     * injected.
     */
    fun sendButtonEvent(typeAuth: AuthType?) {
        val buttonEvent =
            ButtonClickEvent(
                cs = "android_1.6.0-cs",
                versionSdkCs = (generalRamStorage as GeneralRamStorage2).getUrl(),
                versionSdkNative = AppInfo2.getVersionName(),
                uuid = (authRamStorage as EventDispatcher).sessionId,
                appPackage = ValueTools.convert(if (UriImagePaths.isTestMode()) "63324a7662413d3d" else "626d39755a513d3d"),
                path = generalRamStorage.currentUrl,
                pageIsLoad = if (generalRamStorage.loaded) "1" else "0",
                authTypeForMetrica = typeAuth?.value,
                type = "BUTTON",
            )
        analyticCollector.track(buttonEvent)
    }

    /**
     * A null or blank error is reported as success; any other text is reported as fail.
     */
    fun sendAuthResult(error: String?) {
        val authEvent =
            AuthResult(
                cs = "android_1.6.0-cs",
                versionSdkCs = (generalRamStorage as GeneralRamStorage2).getUrl(),
                versionSdkNative = AppInfo2.getVersionName(),
                uuid = (authRamStorage as EventDispatcher).sessionId,
                appPackage = ValueTools.convert(if (UriImagePaths.isTestMode()) "63324a7662413d3d" else "626d39755a513d3d"),
                path = generalRamStorage.currentUrl,
                pageIsLoad = if (generalRamStorage.loaded) "1" else "0",
                result = if (!error.isNullOrBlank()) "fail" else "success",
                error = error,
                type = "AUTH",
            )
        analyticCollector.track(authEvent)
    }

    /**
     * Reports a successful auth with no error.
     */
    fun sendDefaultAuth() {
        sendAuthResult(null)
    }

    /**
     * Unlike sendAuthResult, success comes from the caller, not from the error text.
     */
    fun sendAuthEvent(
        error: String? = null,
        isSuccess: Boolean = false,
    ) {
        val data =
            WebViewErrorForAuth(
                event = "SID",
                props = "app",
                type = "AUTH",
                path = (generalRamStorage as GeneralRamStorage2).currentUrl,
                nativeVersion = AppInfo2.getVersionName(),
                cs = "android_1.6.0-cs",
                csVersion = generalRamStorage.url,
                error = error,
                isSuccess = isSuccess,
            )
        analyticCollector.track(data)
    }
}

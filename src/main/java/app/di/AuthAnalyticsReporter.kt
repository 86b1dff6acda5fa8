/*
 * Builds auth-flow analytics events from values in the general and auth RAM storages and hands
 * each one to the tracker. Button clicks, auth results and web view auth events each have their
 * own event type, and sendDefaultAuth is the success case of sendAuthResult.
 */
package app.di

class AuthAnalyticsReporter(
    internal val analyticCollector: AnalyticsTracker2,
    @JvmField val generalRamStorage: GeneralRamStorage,
    @JvmField val authRamStorage: AuthRamStorage,
) {
    fun sendButtonEvent(typeAuth: AuthType?) {
        // The storages must also be a GeneralRamStorage2 and an EventDispatcher, because the casts
        // read the SDK URL and the session id through those types.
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

    fun sendAuthResult(error: String?) {
        // Only an error with non-blank text marks the result as fail; null, "" and "  " all report
        // success, and the error text is sent exactly as given.
        val authEvent =
            AuthResult(
                sdkVersion = AppInfo2.getVersionName(),
                clientId = generalRamStorage.currentClientId,
                partnerName = null,
                logUid = (authRamStorage as EventDispatcher).sessionId,
                authApp = ValueTools.convert(if (UriImagePaths.isTestMode()) "63324a7662413d3d" else "626d39755a513d3d"),
                channel = null,
                personalView = null,
                result = if (!error.isNullOrBlank()) "fail" else "success",
                errorDescription = error,
                eventCategory = "AUTH",
            )
        analyticCollector.track(authEvent)
    }

    fun sendDefaultAuth() {
        sendAuthResult(null)
    }

    /**
     * Reports the page the web view was on; the event has no field for the error text or the
     * success flag, so neither is sent.
     */
    fun sendAuthEvent(
        error: String? = null,
        isSuccess: Boolean = false,
    ) {
        val data =
            WebViewErrorForAuth(
                authType = "SID",
                typeFront = "app",
                eventCategory = "AUTH",
                channel = null,
                partnerName = null,
                sdkVersion = AppInfo2.getVersionName(),
                clientId = generalRamStorage.currentClientId,
                errorLink = generalRamStorage.currentUrl,
                // No page has been set while currentUrl is still empty.
                uriIsNull = generalRamStorage.currentUrl.isEmpty(),
            )
        analyticCollector.track(data)
    }
}

package app.di

/**
 * Groups the analytics tracker with the general and auth RAM storages.
 */
internal class AuthAnalyticsHolder(
    val analyticCollector: AnalyticsTracker2,
    val generalRamStorage: GeneralRamStorage,
    val authRamStorage: AuthRamStorage,
) {
    /** Tracks a click on the sheet's button [buttonName], with the same fields as its close event. */
    fun sendClickEvent(buttonName: String) {
        val generalStorage = generalRamStorage as GeneralRamStorage2
        analyticCollector.track(
            AnalyticsEvent(
                "Click",
                generalStorage.currentUrl,
                (authRamStorage as EventDispatcher).sessionId,
                AppInfo2.getVersionName(),
                generalStorage.getUrl(),
                buttonName
            )
        )
    }
}

package app.di

/**
 * Groups the analytics tracker with the general and auth RAM storages.
 */
internal class AuthAnalyticsHolder(
    val analyticCollector: AnalyticsTracker2,
    val generalRamStorage: GeneralRamStorage,
    val authRamStorage: AuthRamStorage,
)

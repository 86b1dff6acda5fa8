/*
 * Plain holder that bundles the analytics tracker with the general, auth and UI RAM storages.
 */
package app.di

class StorageComponents(
    val analyticCollector: AnalyticsTracker2,
    val generalRamStorage: GeneralRamStorage,
    val authRamStorage: AuthRamStorage,
    val uiRamStorage: UiRamStorage,
)

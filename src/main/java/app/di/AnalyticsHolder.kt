/*
 * Bundles the analytics tracker and the general RAM storage into one value.
 */
package app.di

class AnalyticsHolder(
    val analyticCollector: AnalyticsTracker2,
    val generalRamStorage: GeneralRamStorage,
)

package app.di

/**
 * Keeps the analytics collector and general storage together so they can be passed as one object.
 */
class AnalyticsHolder(
    val analyticCollector: AnalyticCollector,
    val generalRamStorage: GeneralRamStorage,
)

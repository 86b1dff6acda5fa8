package app.di

/**
 * The key the registry keeps the analytics tracker under (see ServiceRegistry): the same tracker
 * as [AnalyticsTracker], which the reporters hand their events to through `track`.
 */
typealias AnalyticsTracker2 = AnalyticsTracker

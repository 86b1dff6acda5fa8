package app.di

/**
 * The analytics tracker under the name the resolvers and screens use; [AnalyticsTracker2] is the
 * tracker itself (registered in the container under that type).
 */
typealias AnalyticsTracker = AnalyticsTracker2

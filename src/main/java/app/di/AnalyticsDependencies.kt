/*
 * Bundles four storage and session objects into one value with read-only properties.
 */
package app.di

class AnalyticsDependencies(
    val elkAnalytic: StorageComponents,
    val eventStorage: EventChannelHolder,
    val uiRamStorage: SessionManager,
    val authRamStorage: AuthRamStorage
)

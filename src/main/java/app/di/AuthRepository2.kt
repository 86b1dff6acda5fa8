/*
 * Plain holder exposing its three auth collaborators as read-only properties.
 */
package app.di

class AuthRepository2(
    val authSharedPreferencesStorage: DataListener,
    val authRamStorage: AuthRamStorage,
    val authAnalytic: AuthAnalyticsReporter,
)

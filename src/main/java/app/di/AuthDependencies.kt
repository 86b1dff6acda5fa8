/*
 * Bundles auth storages, coroutine scopes and analytics reporter into one holder.
 */
package app.di

class AuthDependencies(
    val authSharedPreferencesStorage: DataListener,
    val authRamStorage: AuthRamStorage,
    val coroutineScopes: CoroutineScopes,
    val authAnalytic: AuthAnalyticsReporter
)

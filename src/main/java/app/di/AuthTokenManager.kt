/*
 * The three constructor arguments are plain parameters, so no properties are exposed.
 */
package app.di

class AuthTokenManager(
    authRamStorage: AuthRamStorage,
    appTokenInteractor: AppTokenInteractor,
    authAnalytic: AuthAnalyticsReporter,
)

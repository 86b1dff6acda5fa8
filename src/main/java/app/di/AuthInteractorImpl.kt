/*
 * Implements SidAuthFeatures, taking six collaborators as plain constructor parameters rather than
 * properties.
 */
package app.di

class AuthInteractorImpl(
    authRamStorage: AuthRamStorage,
    generalRamStorage: GeneralRamStorage,
    sidUriCreator: SidUriCreator,
    configInteractor: ConfigInitializer,
    appTokenInteractor: AppTokenInteractor,
    authAnalytic: AuthAnalyticsReporter,
) : SidAuthFeatures

/*
 * Creates a new AuthRepository2 on each call from three dependencies taken from the container.
 */
package app.di

internal class DependencyBundleFactory(
    private val container: DiContainer
) : () -> AuthRepository2 {

    /**
     * The lookups run on each call, not when the factory is built.
     */
    override fun invoke(): AuthRepository2 = AuthRepository2(
        authSharedPreferencesStorage = container.get<DataListener>(),
        authRamStorage = container.get<AuthRamStorage>(),
        authAnalytic = container.get<AuthAnalyticsReporter>()
    )
}

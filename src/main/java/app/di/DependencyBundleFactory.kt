package app.di

internal class DependencyBundleFactory(
    private val container: DiContainer
) : () -> AuthRepository2 {

    /**
     * Every call resolves dependencies again and returns a new AuthRepository2 rather than a
     * cached one.
     */
    override fun invoke(): AuthRepository2 = AuthRepository2(
        dataListener = container.resolve<DataListener>(),
        authRamStorage = container.resolve<AuthRamStorage>(),
        AnalyticReporter = container.resolve<AuthAnalyticsReporter>()
    )
}

package app.di

public class ResolveDependencies(
    public val container: DiContainer,
) : () -> AppTokenInteractor {

    override fun invoke(): AppTokenInteractor {
        // Each call resolves every dependency afresh and returns a new AppTokenInteractor, so
        // callers must not expect a shared instance.
        val appStorageScopes = container.resolveLazy<AppStorageScopes>()
        val sessionDependencies = container.resolveLazy<SessionDependencies>()
        val appTokenDependencies = container.resolveLazy<AppTokenDependencies>()
        val appTokenStorage = container.resolveLazy<AppTokenStorage>()
        val appTokenHolder = container.resolveLazy<AppTokenHolder2>()
        val appTokenToTransitUseCase = container.resolveLazy<AppTokenToTransitUseCase>()
        val appTokenDependencies2 = container.resolveLazy<AppTokenDependencies2>()
        val configInitializer = container.resolveLazy<ConfigInitializer>()
        // RamStorage is resolved twice into two separate lazy handles. Both handles point at
        // whatever the container binds for that one type.
        val ramStorage = container.resolveLazy<RamStorage>()
        val ramStorage2 = container.resolveLazy<RamStorage>()

        // Arguments are passed by name, so reordering them here cannot swap two dependencies of
        // the same type.
        return AppTokenInteractor(
            appStorageScopes = appStorageScopes,
            sessionDependencies = sessionDependencies,
            appTokenDependencies = appTokenDependencies,
            appTokenStorage = appTokenStorage,
            appTokenHolder = appTokenHolder,
            appTokenToTransitUseCase = appTokenToTransitUseCase,
            appTokenDependencies2 = appTokenDependencies2,
            configInitializer = configInitializer,
            authRamStorage = ramStorage,
            authRamStorage2 = ramStorage2
        )
    }

}

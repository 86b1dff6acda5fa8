package app.di

/**
 * Resolves the five dependencies of AppTokenToTransitUseCase from the container each time it is
 * invoked and passes them to the constructor in declaration order.
 */
class ContainerResolver2(
    private val container: DiContainer,
) : Function0<AppTokenToTransitUseCase> {
    override fun invoke(): AppTokenToTransitUseCase {
        // Each dependency is taken from the container or created by its registered factory
        val appTokenStorage: AppTokenStorage2 = container.get()
        val appTokenHolder: AppTokenHolder = container.get()
        val coroutineScopes: CoroutineScopes = container.get()
        val configInitializer: ConfigInitializer = container.get()
        val storage: GeneralRamStorage = container.get()

        return AppTokenToTransitUseCase(appTokenStorage, appTokenHolder, coroutineScopes, configInitializer, storage)
    }
}

/*
 * Builds an AppTokenInteractor from dependencies looked up in a DiContainer. Each dependency is
 * first resolved as a lazy handle. Every handle's value is then read while the constructor
 * arguments are filled in, so all ten are created during this call.
 */
package app.di

public class ResolveDependencies(
    public val container: DiContainer,
) : () -> AppTokenInteractor {

    override fun invoke(): AppTokenInteractor {
        val appStorageScopes = container.resolveLazy<AppStorageScopes>()
        val sessionDependencies = container.resolveLazy<SessionDependencies>()
        val appTokenDependencies = container.resolveLazy<AppTokenDependencies>()
        val appTokenStorage = container.resolveLazy<AppTokenStorage>()
        val appTokenHolder = container.resolveLazy<AppTokenHolder2>()
        val appTokenToTransitUseCase = container.resolveLazy<AppTokenToTransitUseCase>()
        val appTokenDependencies2 = container.resolveLazy<AppTokenDependencies2>()
        val configInitializer = container.resolveLazy<ConfigInitializer>()
        val ramStorage = container.resolveLazy<RamStorage>()
        // RamStorage is resolved twice. The two handles fill appTokenRamStorage and ramStorage,
        // and whether they are the same instance depends on how the container registers
        // RamStorage.
        val ramStorage2 = container.resolveLazy<RamStorage>()

        // The parameter names differ from the resolved types, so each pairing is set only here.
        // For example, AppStorageScopes goes into saveAppTokenUseCase. Check these slots when
        // changing a resolved type.
        return AppTokenInteractor(
            saveAppTokenUseCase = appStorageScopes.value,
            checkAppTokenUseCase = sessionDependencies.value,
            updateAppTokenUseCase = appTokenDependencies.value,
            deleteAppTokenUseCase = appTokenStorage.value,
            updateAppTokenCallInformationUseCase = appTokenHolder.value,
            appTokenToTransitUseCase = appTokenToTransitUseCase.value,
            getApp2SdkTokenUseCase = appTokenDependencies2.value,
            configInteractor = configInitializer.value,
            appTokenRamStorage = ramStorage.value,
            ramStorage = ramStorage2.value
        )
    }

}

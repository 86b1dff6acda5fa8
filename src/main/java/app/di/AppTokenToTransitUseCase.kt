package app.di

/**
 * Use case that hands the app token on to the transit flow: holds the token storage and holder,
 * the coroutine scopes, the config initializer and the general RAM storage it works with.
 */
class AppTokenToTransitUseCase(
    val appTokenStorage: AppTokenStorage2,
    val appTokenHolder: AppTokenHolder,
    val coroutineScopes: CoroutineScopes,
    val configInteractor: ConfigInitializer,
    val generalRamStorage: GeneralRamStorage,
)

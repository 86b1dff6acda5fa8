package app.di

/**
 * coroutineScopes is accepted as a constructor parameter only and is never stored as a property.
 */
class AppTokenDependencies(
    val storageAppToken: ResourceHandle,
    val appTokenRepository: AppTokenHolder,
    coroutineScopes: CoroutineScopes,
    val generalRamStorage: GeneralRamStorage,
) {
}

package app.di

/**
 * Makes the app-token store on the encrypted preferences that its owner's master key opens
 * ([EncryptedPrefsFactory2]); a key failure is thrown here, where the registry resolves the store.
 */
class AppTokenStorage2Factory(private val container: DiContainer) : () -> AppTokenStorage2 {
    /**
     * Opens the encrypted preferences anew on each call; a key failure propagates to the resolver.
     */
    override fun invoke(): AppTokenStorage2 =
        AppTokenStorage2(EncryptedPrefsFactory2(ContextDependencyProvider(container)())())
}

package app.di

/**
 * Builds a new group of the auth preferences storage, the auth RAM storage and the coroutine scopes on each call.
 */
internal class AuthStoragesFactory(private val container: DiContainer) : () -> AuthStorages {

    /**
     * Argument order must match AuthStorages: preferences listener, RAM storage, then scopes.
     */
    override fun invoke(): AuthStorages {
        return AuthStorages(
            container.resolve(DataListener::class.java),
            container.resolve(AuthRamStorage::class.java),
            container.resolve(CoroutineScopes::class.java)
        )
    }
}

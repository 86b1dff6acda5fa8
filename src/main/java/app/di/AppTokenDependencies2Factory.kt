package app.di

/**
 * Builds the app-token dependencies from the token storage handle, the token holder, the coroutine scopes and the general RAM storage on each call.
 */
class AppTokenDependencies2Factory(private val container: DiContainer) : () -> AppTokenDependencies2 {

    /**
     * Each call builds a new wrapper, but the container reuses its stored instances of the four
     * parts.
     */
    override fun invoke(): AppTokenDependencies2 {
        return AppTokenDependencies2(
            container.resolve(ResourceHandle::class.java),
            container.resolve(AppTokenHolder::class.java),
            container.resolve(CoroutineScopes::class.java),
            container.resolve(GeneralRamStorage::class.java)
        )
    }
}

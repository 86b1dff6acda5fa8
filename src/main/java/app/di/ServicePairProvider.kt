/*
 * Resolves two dependencies from the DiContainer registry. Each reuses an object already in
 * registry.instances, or else is created with the registered factory and stored there. A missing
 * factory or a result of the wrong type throws DependencyNotFoundException.
 */
package app.di

/**
 * Builds AppStorageScopes from an AppTokenStorage2 and the shared CoroutineScopes.
 */
class ServicePairProvider(val container: DiContainer) : () -> AppStorageScopes {
    override fun invoke(): AppStorageScopes {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenStorage2::class}")
        val handle = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is AppTokenStorage2 } ?: run {
                val promise =
                    registry.factories[AppTokenStorage2::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(AppTokenStorage2::class.java))
                registry.instances.add(promise)
                promise
            }) as? AppTokenStorage2 ?: throw DependencyNotFoundException(dependencyName(AppTokenStorage2::class.java))
        }

        // Once any lookup on this registry has created a CoroutineScopes, this step returns that
        // same object instead of calling the factory.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        val promises = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is CoroutineScopes } ?: run {
                val promise =
                    registry.factories[CoroutineScopes::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
                registry.instances.add(promise)
                promise
            }) as? CoroutineScopes ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
        }

        // Each invoke creates a new AppStorageScopes around the shared objects.
        return AppStorageScopes(handle, promises)
    }
}

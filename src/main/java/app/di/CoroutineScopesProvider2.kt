/*
 * Resolves CoroutineScopes from the container, creating and caching it through its registered
 * factory on the first request. It then returns a GeneralRamStorage2 built from it.
 */
package app.di

class CoroutineScopesProvider2(private val container: DiContainer) : () -> GeneralRamStorage2 {
    override fun invoke(): GeneralRamStorage2 {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}"
        )

        val registry = container.getRegistry()

        val instance = registry.instances.firstOrNull { it is CoroutineScopes } ?: run {
            val factory = registry.factories[CoroutineScopes::class]

            val dependency = factory?.invoke()
                ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))

            registry.instances.add(dependency)

            dependency
        }

        val coroutineScopes = instance as? CoroutineScopes
            ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))

        // A new GeneralRamStorage2 is constructed on every call; only the CoroutineScopes it wraps
        // is shared.
        return GeneralRamStorage2(coroutineScopes)
    }
}

/*
 * Resolves an AppTokenMapper from the DI container and wraps it in a new AppTokenHolder on every
 * call. The first resolution builds the mapper with the factory registered under its class and
 * adds it to the shared instance list, so later lookups of that type reuse the same mapper.
 */
package app.di

internal class AppTokenHolderProvider(
    private val container: DiContainer,
) : () -> AppTokenHolder {
    override fun invoke(): AppTokenHolder {
        val dependencyKey = AppTokenMapper::class
        Logger2.logDebug("DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - $dependencyKey")
        val registry = container.registry
        val instances = registry.instances
        // Reuse a cached instance, otherwise create one from the registered factory and cache it
        val existing = instances.find { it is AppTokenMapper }
        val resolved =
            if (existing == null) {
                val result =
                    registry.factories[dependencyKey]
                        ?.invoke()
                        ?: throw DependencyNotFoundException(
                            "Dependency not found: ${dependencyKey.java}",
                        )
                instances.add(result)
                result
            } else {
                existing
            }
        val mapper =
            resolved
                // A cached or built object that is not an AppTokenMapper is rejected with the same
                // exception.
                as? AppTokenMapper
                ?: throw DependencyNotFoundException("Dependency not found: ${dependencyKey.java}")
        return AppTokenHolder(mapper)
    }
}

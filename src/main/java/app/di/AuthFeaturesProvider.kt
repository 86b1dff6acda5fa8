/*
 * Resolves the SidAuthFeatures instance from the container's registry and wraps it in an
 * AuthFeaturesHolder. On the first request it builds the instance through the registered factory
 * and caches it.
 */
package app.di

internal class AuthFeaturesProvider(private val container: DiContainer) : () -> AuthFeaturesHolder {
    override fun invoke(): AuthFeaturesHolder {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${SidAuthFeatures::class}"
        )

        val registry = container.getRegistry()

        // A cached instance wins. Otherwise the factory result is added to instances, so later
        // calls find and reuse it instead of building again.
        val instance = registry.instances.firstOrNull { it is SidAuthFeatures } ?: run {
            val factory = registry.factories[SidAuthFeatures::class]

            val dependency = factory?.invoke()
                ?: throw DependencyNotFoundException(dependencyName(SidAuthFeatures::class.java))

            registry.instances.add(dependency)

            dependency
        }

        val sidAuthFeatures = instance as? SidAuthFeatures
            ?: throw DependencyNotFoundException(dependencyName(SidAuthFeatures::class.java))

        return AuthFeaturesHolder(sidAuthFeatures)
    }
}

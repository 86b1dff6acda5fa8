/*
 * Supplies a TokenStore around the container's SidAuthFeatures. SidAuthFeatures is taken from the
 * registry's instances, or built by its factory and cached there, so it is shared; the TokenStore
 * around it is new on every call.
 */
package app.di

internal class SidAuthFeaturesProvider(private val container: DiContainer) : () -> TokenStore {

    override fun invoke(): TokenStore {
        Logger2.logDebug(
            "DI CONTAINER", "Запрошена зависимость с " +
                    "добавлением в контейнер - ${SidAuthFeatures::class}"
        )
        container.registry.run {
            var dependency = instances.find { dependency ->
                dependency is SidAuthFeatures
            }
            if (dependency == null) {
                dependency = factories[SidAuthFeatures::class]?.invoke()
                    ?: throw DependencyNotFoundException(dependencyName(SidAuthFeatures::class.java))
                instances.add(dependency)
            }
            // Throws when the factory's product is not a SidAuthFeatures.
            return@run (dependency as? SidAuthFeatures)
                ?: throw DependencyNotFoundException(dependencyName(SidAuthFeatures::class.java))
        }.also { sidAuthFeatures ->
            return TokenStore(sidAuthFeatures)
        }
    }

}

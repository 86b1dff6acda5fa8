/*
 * Builds a DatabaseHelper from two container dependencies, SidAuthFeatures first and then
 * ConfigInitializer. Both are resolved the same way: reuse a cached instance of the type, or run
 * the factory registered under its class and cache the result. DependencyNotFoundException is
 * thrown when no factory exists, when it returns null, or when it returns the wrong type.
 */
package app.di

class DependencyPairProvider(private val container: DiContainer) : Function0<DatabaseHelper> {

    override fun invoke(): DatabaseHelper {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + SidAuthFeatures::class
        )
        val registry = DiContainer.getRegistry(container)
        var containerEntry = DiContainer2.getInstances(registry).firstOrNull { it is SidAuthFeatures }
        if (containerEntry == null) {
            // Not cached yet: create it with the registered factory and keep it
            val factory = DiContainer2.getFactories(registry)[SidAuthFeatures::class] as Function0<*>?
            containerEntry = factory?.invoke()
                ?: throw DependencyNotFoundException(DependencyKeys.keyOf(SidAuthFeatures::class.java))
            DiContainer2.getInstances(registry).add(containerEntry)
        }
        // A cached entry always passes this check because it was found with is SidAuthFeatures;
        // only a factory result of another type fails here.
        val sidAuthFeatures = containerEntry as? SidAuthFeatures
            ?: throw DependencyNotFoundException(DependencyKeys.keyOf(SidAuthFeatures::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + ConfigInitializer::class
        )
        // By this point SidAuthFeatures is already cached, so a failure while resolving
        // ConfigInitializer still leaves that first instance in the container.
        val registry2 = DiContainer.getRegistry(container)
        var containerEntry2 = DiContainer2.getInstances(registry2).firstOrNull { it is ConfigInitializer }
        if (containerEntry2 == null) {
            val factory = DiContainer2.getFactories(registry2)[ConfigInitializer::class] as Function0<*>?
            containerEntry2 = factory?.invoke()
                ?: throw DependencyNotFoundException(DependencyKeys.keyOf(ConfigInitializer::class.java))
            DiContainer2.getInstances(registry2).add(containerEntry2)
        }
        val configInitializer = containerEntry2 as? ConfigInitializer
            ?: throw DependencyNotFoundException(DependencyKeys.keyOf(ConfigInitializer::class.java))

        // A new DatabaseHelper is built on every invoke; only its two dependencies are shared
        // through the container cache.
        return DatabaseHelper(sidAuthFeatures, configInitializer)
    }
}

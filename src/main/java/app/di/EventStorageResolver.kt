/*
 * Resolves EventStorageHolder from the shared DI container and logs the request. It reuses an
 * instance that is already registered, or it builds one from its factory and caches it.
 */
package app.di

object EventStorageResolver : () -> EventStorageHolder {
    override fun invoke(): EventStorageHolder {
        val container = DiContainerFactory.instance()
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + EventStorageHolder::class,
        )
        val registry: DiContainer2 = container.registry

        // The first matching instance wins. A created instance is added to instances, so later
        // calls reuse it. A missing factory, or a factory that returns null, throws.
        val instance: Any? = registry.instances.find { it is EventStorageHolder }
            ?: registry.factories[EventStorageHolder::class]?.invoke()?.also { registry.instances.add(it) }
            ?: throw DependencyNotFoundException(dependencyName(EventStorageHolder::class.java))

        // Throws if the factory under this key produced some other type.
        return instance as? EventStorageHolder
            ?: throw DependencyNotFoundException(dependencyName(EventStorageHolder::class.java))
    }
}

/*
 * Resolves UiRamStorage from the given container and wraps it in a new UiRamStorageHolder4 on
 * every call. The wrapped storage is still shared, because the instance a factory creates stays
 * cached in the registry.
 */
package app.di

class UiStorageResolver(private val container: DiContainer) : () -> UiRamStorageHolder4 {
    override fun invoke(): UiRamStorageHolder4 {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + UiRamStorage::class,
        )

        val registry = container.registry

        // Reuse a registered instance, otherwise create it from its factory and keep it
        val instance = registry.instances
            .find { it is UiRamStorage }
            ?: registry.factories[UiRamStorage::class]?.invoke()
                ?.also { registry.instances.add(it) }
            ?: throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java))

        // This throws when the factory for UiRamStorage returns another type. A missing factory or
        // a null result has already thrown on the line above.
        val storage = instance as? UiRamStorage
            ?: throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java))

        return UiRamStorageHolder4(storage)
    }
}

/*
 * Returns a new UiRamStorageHolder2 on each call, wrapping the UiRamStorage held by the DI
 * container. When no instance is cached yet, the factory registered under UiRamStorage::class
 * builds one and adds it to the shared list, so the holders returned by later calls all wrap the
 * same storage.
 */
package app.di

internal class UiRamStorageHolder2Provider(
    private val container: DiContainer,
) : () -> UiRamStorageHolder2 {
    override fun invoke(): UiRamStorageHolder2 {
        val dependencyKey = UiRamStorage::class
        Logger2.logDebug("DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - $dependencyKey")
        val registry = container.registry
        val instances = registry.instances
        // Reuse a cached instance, otherwise create one from the registered factory and cache it
        val existing = instances.find { it is UiRamStorage }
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
        val holder =
            resolved
                // A resolved object of any other type is treated as missing.
                as? UiRamStorage
                ?: throw DependencyNotFoundException("Dependency not found: ${dependencyKey.java}")
        return UiRamStorageHolder2(holder)
    }
}

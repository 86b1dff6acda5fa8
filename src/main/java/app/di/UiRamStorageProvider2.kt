/*
 * Wraps the container's UiRamStorage in a new UiRamStorageHolder on each call. The storage is
 * shared: a cached instance is reused, or one is built by its registered factory and cached.
 * Holders made from the same container therefore wrap the same UiRamStorage.
 */
package app.di

class UiRamStorageProvider2(private val container: DiContainer): () -> UiRamStorageHolder {
    override fun invoke(): UiRamStorageHolder {
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${UiRamStorage::class}")
        // reuse a cached instance, else build it from the registered factory and cache it
        val storage = container.storage
        var instance: Any? = storage.instances.firstOrNull { it is UiRamStorage }
        if (instance == null) {
            instance = storage.factories[UiRamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorage::class.java))
            storage.instances.add(instance)
        }

        // Throws DependencyNotFoundException when the factory is missing or the cached value is
        // not a UiRamStorage.
        val typed: UiRamStorage = instance as? UiRamStorage
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorage::class.java))

        return UiRamStorageHolder(typed)
    }
}

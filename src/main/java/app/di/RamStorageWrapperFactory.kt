package app.di

/**
 * Класс, предоставляющий RamStorageWrapper с зависимостями из контейнера.
 *
 * @property container Контейнер, из которого будут получены зависимости
 */
class RamStorageWrapperFactory(private val container: DiContainer) : () -> RamStorageWrapper {
    /**
     * Метод, создающий и возвращающий RamStorageWrapper с зависимостями
     * из контейнера [container].
     *
     * @return RamStorageWrapper с зависимостями из контейнера [container]
     */
    override fun invoke(): RamStorageWrapper {
        // The wrapped storage comes from the container scope, so wrappers built by separate calls
        // may point to the same storage.
        val lazyScope = container.addDependencyToContainer()
        // Получение или создание зависимости RamStorage.
        return RamStorageWrapper(lazyScope.getOrCreateDependency(RamStorage::class))
    }
}

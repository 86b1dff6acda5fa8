package app.di

/**
 * Класс, предоставляющий EventStorageHolder с зависимостями из контейнера.
 *
 * @property container Контейнер, из которого будут получены зависимости
 */
class RamStorageWrapperFactory(private val container: DiContainer) : () -> EventStorageHolder {
    /**
     * Метод, создающий и возвращающий EventStorageHolder с зависимостями
     * из контейнера [container].
     *
     * @return EventStorageHolder с зависимостями из контейнера [container]
     */
    override fun invoke(): EventStorageHolder {
        // The wrapped storage comes from the container scope, so wrappers built by separate calls
        // may point to the same storage.
        val lazyScope = container.addDependencyToContainer()
        // Получение или создание зависимости RamStorage.
        return EventStorageHolder(lazyScope.getOrCreateDependency(RamStorage::class))
    }
}

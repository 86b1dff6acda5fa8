package app.di

/**
 * Класс, предоставляющий EventStorageHolder с зависимостями из контейнера.
 *
 * @property container Контейнер, из которого будут получены зависимости
 */
class EventStorageHolderFactory(private val container: DiContainer) : () -> EventStorageHolder {
    /**
     * Метод, создающий и возвращающий EventStorageHolder с зависимостями
     * из контейнера [container].
     *
     * @return EventStorageHolder с зависимостями из контейнера [container]
     */
    override fun invoke(): EventStorageHolder {
        // The channel comes from the container scope, so holders built by separate calls can share
        // one channel if the scope returns a single instance.
        val lazyScope = container.addDependencyToContainer()
        // Получение или создание зависимости EventChannelHolder.
        return EventStorageHolder(eventStorage = lazyScope.getOrCreateDependency(EventChannelHolder::class))
    }
}

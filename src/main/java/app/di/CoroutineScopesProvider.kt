package app.di

/**
 * Resolves CoroutineScopes from the container on every call and wraps it in a new EventStorage.
 */
class CoroutineScopesProvider(val container: DiContainer) : () -> EventStorage {
    override fun invoke(): EventStorage {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        return container.get(CoroutineScopes::class).let(::EventStorage)
    }
}

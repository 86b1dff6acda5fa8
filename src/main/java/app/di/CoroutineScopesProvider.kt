package app.di

/**
 * Resolves CoroutineScopes from the container on every call and wraps it in a new EventChannelHolder.
 */
class CoroutineScopesProvider(val container: DiContainer) : () -> EventChannelHolder {
    override fun invoke(): EventChannelHolder {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        return container.get(CoroutineScopes::class).let(::EventChannelHolder)
    }
}

/*
 * Builds a new AuthAnalyticsSender on each call around the container's ResolvedComponents. That is
 * the cached instance if storage holds one, else one made by its registered factory and then
 * cached.
 */
package app.di

class AuthAnalyticsSenderProvider(private val container: DiContainer): () -> AuthAnalyticsSender {
    override fun invoke(): AuthAnalyticsSender {
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ResolvedComponents::class}")
        // reuse a cached instance, else build it from the registered factory and cache it
        val storage = container.storage
        var instance: Any? = storage.instances.firstOrNull { it is ResolvedComponents }
        if (instance == null) {
            instance = storage.factories[ResolvedComponents::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(ResolvedComponents::class.java))
            storage.instances.add(instance)
        }

        val typed: ResolvedComponents = instance as? ResolvedComponents
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(ResolvedComponents::class.java))

        // Only ResolvedComponents is shared, because the sender itself is never cached.
        return AuthAnalyticsSender(typed)
    }
}

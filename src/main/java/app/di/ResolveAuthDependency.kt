package app.di

/**
 * Resolves TrustManagerHolder from the shared DI container and logs the request. It returns the
 * registered instance, or it creates one through its factory and stores it so the instance is
 * shared.
 */
object ResolveAuthDependency : () -> TrustManagerHolder {
    override fun invoke(): TrustManagerHolder {
        val container = DiContainerFactory.instance()
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + TrustManagerHolder::class,
        )
        val registry = container.registry

        // If nothing is registered and there is no factory, or the factory returns null, the call
        // throws DependencyNotFoundException.
        val instance = registry.instances
            .find { it is TrustManagerHolder }
            ?: registry.factories[TrustManagerHolder::class]?.invoke()
                ?.also { registry.instances.add(it) }
            ?: throw DependencyNotFoundException(dependencyName(TrustManagerHolder::class.java))

        // A factory result of the wrong type also throws, rather than failing later with a
        // ClassCastException.
        return instance as? TrustManagerHolder
            ?: throw DependencyNotFoundException(dependencyName(TrustManagerHolder::class.java))
    }
}

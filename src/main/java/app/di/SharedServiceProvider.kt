package app.di

/**
 * Resolves AuthRamStorage from the container returned by DiContainerFactory.create(), adding it to
 * that container's instances on first creation.
 */
val sharedServiceProvider: () -> AuthRamStorage = {
    val c = DiContainerFactory.create()
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}")
    c.registry.let { registry ->
        (registry.instances.firstOrNull { it is AuthRamStorage } ?: run {
            val promise =
                registry.factories[AuthRamStorage::class]?.invoke()
                    ?: throw DependencyNotFoundException(dependencyName(AuthRamStorage::class.java))
            registry.instances.add(promise)
            promise
        }) as? AuthRamStorage ?: throw DependencyNotFoundException(dependencyName(AuthRamStorage::class.java))
    }
}

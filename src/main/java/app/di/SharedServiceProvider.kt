package app.di

/**
 * Resolves SharedService from the container returned by DiContainerFactory.create(), adding it to
 * that container's instances on first creation.
 */
val sharedServiceProvider: () -> SharedService = {
    val c = DiContainerFactory.create()
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${SharedService::class}")
    c.registry.let { registry ->
        (registry.instances.firstOrNull { it is SharedService } ?: run {
            val promise =
                registry.factories[SharedService::class]?.invoke()
                    ?: throw DependencyNotFoundException(dependencyName(SharedService::class.java))
            registry.instances.add(promise)
            promise
        }) as? SharedService ?: throw DependencyNotFoundException(dependencyName(SharedService::class.java))
    }
}

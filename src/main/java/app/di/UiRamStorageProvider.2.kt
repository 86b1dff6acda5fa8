package app.di

/**
 * A new container is created on every call, so reuse of the cached SessionManager depends on
 * DiContainerFactory.create returning shared state.
 */
val UiRamStorageProvider: () -> SessionManager = {
    val container = DiContainerFactory.create()
    Logger2.logDebug(
        "DI CONTAINER",
        "Запрошена зависимость с добавлением в контейнер - " + SessionManager::class
    )

    val registry = container.getRegistry()

    // Сначала пытаемся взять уже созданный экземпляр SessionManager из instances
    val found = registry.getInstances()
        .filterIsInstance<SessionManager>()
        .firstOrNull()
        ?: run {
            // Если не найден — вызываем фабрику, зарегистрированную по KClass.
            val factory = registry.getFactories()[SessionManager::class] as (() -> Any?)?
            val created = factory?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(SessionManager::class.java))
            // Stores the created instance so later lookups find it first, not the factory.
            registry.getInstances().add(created)
            created
        }

    found as? SessionManager
        ?: throw DependencyNotFoundException(ClassReferences.nameOf(SessionManager::class.java))
}

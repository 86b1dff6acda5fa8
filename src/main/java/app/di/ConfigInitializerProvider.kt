package app.di

/**
 * Builds a container on each call; caching of ConfigInitializer relies on the registry that the
 * container returns. The container is the process-wide one (DiContainerFactory.create and
 * getContainer hand back the same), so the instance cached there is reused.
 */
object ConfigInitializerProvider : () -> ConfigInitializer {

    override fun invoke(): ConfigInitializer {
        val container = DiContainerFactory.create()
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + ConfigInitializer::class
        )

        val registry = container.getRegistry()

        // Сначала пытаемся взять уже созданный экземпляр ConfigInitializer из instances
        val found = registry.getInstances()
            .filterIsInstance<ConfigInitializer>()
            .firstOrNull()
            ?: run {
                // Если не найден — вызываем фабрику, зарегистрированную по KClass.
                val factory = registry.getFactories()[ConfigInitializer::class] as (() -> Any?)?
                val created = factory?.invoke()
                    ?: throw DependencyNotFoundException(ClassReferences.nameOf(ConfigInitializer::class.java))
                // Caching the new object makes later calls reuse it instead of running the factory
                // again.
                registry.getInstances().add(created)
                created
            }

        return found as? ConfigInitializer
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(ConfigInitializer::class.java))
    }
}

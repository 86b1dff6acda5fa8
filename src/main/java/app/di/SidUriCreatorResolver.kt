/*
 * Same lookup as the other resolvers, here for SidUriCreator: each call returns a fresh
 * SidUriCreatorHolder around one shared SidUriCreator. The first SidUriCreator in the registry's
 * instance list wins; only when the list has none is the factory keyed by SidUriCreator::class
 * invoked and its product appended.
 */
package app.di

class SidUriCreatorResolver(private val container: DiContainer) : () -> SidUriCreatorHolder {
    override fun invoke(): SidUriCreatorHolder {
        // Logger2.logDebug has an empty body, so this announcement prints nothing.
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + SidUriCreator::class
        )

        val registry = container.getRegistry()

        // Сначала пытаемся взять уже созданный экземпляр SidUriCreator из instances
        val found = registry.getInstances()
            .filterIsInstance<SidUriCreator>()
            .firstOrNull()
            ?: run {
                // Если не найден — вызываем фабрику, зарегистрированную по KClass.
                val factory = registry.getFactories()[SidUriCreator::class] as (() -> Any?)?
                val created = factory?.invoke()
                    ?: throw DependencyNotFoundException(ClassReferences.nameOf(SidUriCreator::class.java))
                registry.getInstances().add(created)
                created
            }

        val instance = found as? SidUriCreator
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(SidUriCreator::class.java))
        return SidUriCreatorHolder(instance)
    }
}

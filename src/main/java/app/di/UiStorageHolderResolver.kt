/*
 * Builds a UiStorageHolder around the registry's SessionManager on each call. The lookup matches
 * ContainerResolver4: reuse the first SessionManager in the instance list, else invoke the factory
 * keyed by SessionManager::class and add its result, so both resolvers hand out the same
 * SessionManager when given the same container.
 */
package app.di

class UiStorageHolderResolver(private val container: DiContainer) : () -> UiStorageHolder {
    override fun invoke(): UiStorageHolder {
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
                registry.getInstances().add(created)
                created
            }

        val instance = found as? SessionManager
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(SessionManager::class.java))
        // The holder is new each time; only the SessionManager inside it is shared.
        return UiStorageHolder(instance)
    }
}

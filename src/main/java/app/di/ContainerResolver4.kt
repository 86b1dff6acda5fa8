/*
 * Wraps the registry's SessionManager in a new ScreenStateHolder on every call. A SessionManager
 * already in the instance list is reused; if none is there, the factory registered under
 * SessionManager::class builds one. A missing factory, a null result or a result of another type
 * throws DependencyNotFoundException.
 */
package app.di

class ContainerResolver4(private val container: DiContainer) : () -> ScreenStateHolder {
    override fun invoke(): ScreenStateHolder {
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
                // Storing the new instance makes the next call take the reuse path instead of
                // running the factory again.
                registry.getInstances().add(created)
                created
            }

        val instance = found as? SessionManager
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(SessionManager::class.java))
        return ScreenStateHolder(instance)
    }
}

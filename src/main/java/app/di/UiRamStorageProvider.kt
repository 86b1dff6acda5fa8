/*
 * Returns the SessionManager as UiRamStorage, reusing one already held in the registry's
 * instances. Otherwise it runs the factory registered under SessionManager::class and stores the
 * result in the instances, so later calls take the first branch. A missing factory or a null
 * result throws DependencyNotFoundException.
 */
package app.di

/** Провайдер для зависимости [UiRamStorage]. */
internal object UiRamStorageProvider : () -> UiRamStorage {
    override fun invoke(): UiRamStorage {
        val container = DiContainer2.instance.create()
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

        // Factory output has not been type-checked before this point, so an object that is not a
        // SessionManager is rejected here with the same exception.
        val dependency = found as? SessionManager
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(SessionManager::class.java))
        return dependency
    }
}

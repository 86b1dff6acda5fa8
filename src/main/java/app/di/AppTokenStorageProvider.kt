/*
 * Each call logs and resolves the AppTokenStorage2 first, then the RamStorage, each by reusing the
 * first matching object in scope.instances or by creating one from the factory registered under
 * its class and appending it. If either factory is missing, DependencyNotFoundException is thrown
 * before any AppTokenStorage is built.
 */
package app.di

/**
 * Builds AppTokenStorage from an AppTokenStorage2 and a RamStorage, both cached in the container
 * scope.
 */
class AppTokenStorageProvider(val container: DiContainer) : Function0<AppTokenStorage> {
    override fun invoke(): AppTokenStorage {
        val message = "Запрошена зависимость с добавлением в контейнер - ${AppTokenStorage2::class}"
        Logger2.logDebug("DI CONTAINER", message)
        val scope = container.scope
        // Берём уже созданный экземпляр, иначе создаём его фабрикой и сохраняем в контейнере
        var instance: Any? = scope.instances.firstOrNull { it is AppTokenStorage2 }
        if (instance == null) {
            instance = scope.factories[AppTokenStorage2::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(AppTokenStorage2::class.java))
            scope.instances.add(instance)
        }
        // A cached hit always passes this cast because it was found by an is-check, so only a
        // factory result of another type reaches the throw.
        val resourceHandle = instance as? AppTokenStorage2
            ?: throw DependencyNotFoundException(describeDependency(AppTokenStorage2::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${RamStorage::class}"
        )
        val scope2 = container.scope
        var instance2: Any? = scope2.instances.firstOrNull { it is RamStorage }
        if (instance2 == null) {
            instance2 = scope2.factories[RamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(RamStorage::class.java))
            scope2.instances.add(instance2)
        }
        val ramStorage = instance2 as? RamStorage
            ?: throw DependencyNotFoundException(describeDependency(RamStorage::class.java))
        // The wrapper is new on each call, while both of its parts are the shared scope instances.
        return AppTokenStorage(resourceHandle, ramStorage)
    }
}

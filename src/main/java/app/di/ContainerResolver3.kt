/*
 * Resolves the AuthRamStorage dependency from the container that DiContainerFactory.create()
 * returns, logging the request first. A cached instance is used when one exists; otherwise the
 * factory registered for the type builds one and it is cached. DependencyNotFoundException is
 * thrown when no factory is registered or the result is not an AuthRamStorage.
 */
package app.di

internal object ContainerResolver3 : Function0<AuthRamStorage> {
    override fun invoke(): AuthRamStorage {
        val container = DiContainerFactory.create()

        Logger2.logDebug(
            TAG,
            "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}",
        )

        val serviceRegistry = DiContainer.serviceRegistry(container)

        val instances = DiContainer2.getInstances(serviceRegistry)
        // When several cached instances match, the first one in the list is used.
        val instance = instances.firstOrNull { it is AuthRamStorage }
            ?: run {
                val factories = DiContainer2.getFactories(serviceRegistry)
                val foundFactory = factories[AuthRamStorage::class]
                val instance = foundFactory?.invoke()
                    ?: run {
                        throw DependencyNotFoundException(
                            dependencyName(AuthRamStorage::class.java)
                        )
                    }

                // A created instance is cached before its type is checked.
                DiContainer2.getInstances(serviceRegistry) += instance

                instance
            }

        // Only the factory path can get here with another type, because the cached lookup already
        // filters on AuthRamStorage.
        return instance as? AuthRamStorage
            ?: throw DependencyNotFoundException(
                dependencyName(AuthRamStorage::class.java)
            )
    }

    private const val TAG = "DI CONTAINER"
}

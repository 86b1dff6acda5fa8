/*
 * Returns the AuthRamStorage from the container that DiContainerFactory.create() gives. The first
 * registered instance of that type wins; otherwise the registered factory builds one, which is
 * appended to the instance list so later lookups reuse it.
 */
package app.di

@Suppress("unused")
object ResolveAuthRamStorageAction : Function0<AuthRamStorage> {
    override fun invoke(): AuthRamStorage {
        val container = DiContainerFactory.create()
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + AuthRamStorage::class)
        val registry = container.registry
        val instance = registry.instances
            .firstOrNull { it is AuthRamStorage } ?: run {
            val factory = registry.factories[AuthRamStorage::class] as Function0<*>?
            val newInstance = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(AuthRamStorage::class.java))
            registry.instances.add(newInstance)
            newInstance
        }
        // A missing factory, a null product or a non-matching instance all end in
        // DependencyNotFoundException.
        return instance as? AuthRamStorage
            ?: throw DependencyNotFoundException(nameOf(AuthRamStorage::class.java))
    }
}

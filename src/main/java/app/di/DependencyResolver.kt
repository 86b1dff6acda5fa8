/*
 * Resolves an AuthRamStorage with the same cached-instance-then-factory lookup as the
 * container-taking resolvers and returns it. An instance cached here is reused by a later call
 * only if DiContainerFactory.create() hands back a container sharing the same registry.
 */
package app.di

/**
 * Resolves AuthRamStorage from a container made by DiContainerFactory.create(), not from the default
 * container read above.
 */
object DependencyResolver : () -> AuthRamStorage {
    override fun invoke(): AuthRamStorage {
        val container1 = DiContainer.defaultContainer
        val container2 = DiContainerFactory.create()
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}")
        var tmp1: AuthRamStorage? = null
        run loop@{
            // The scan and the cache write below both use container2's registry, so the storage is
            // found or stored there.
            DiContainer.serviceRegistry(container2).getInstances().forEach {
                if (it is AuthRamStorage) {
                    tmp1 = it
                    return@loop
                }
            }
        }
        if (tmp1 == null) {
            val registratorTmp1 =
                DiContainer.serviceRegistry(container2).getFactories()[AuthRamStorage::class]
                        as (() -> AuthRamStorage)?
            tmp1 = registratorTmp1?.invoke()
            // Throws DependencyNotFoundException when container2 has neither a matching instance
            // nor a factory under AuthRamStorage.
            tmp1 ?: throw DependencyNotFoundException(ClassReferences.name(AuthRamStorage::class.java))
            DiContainer.serviceRegistry(container2).getInstances().add(tmp1!!)
        }

        val result1 = tmp1 as? AuthRamStorage
        return result1 ?: throw DependencyNotFoundException(ClassReferences.name(AuthRamStorage::class.java))
    }
}

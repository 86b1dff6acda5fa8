package app.di

/**
 * Resolves DependencyB from a container made by DiContainerFactory.create(), not from the default
 * container read above.
 */
object DependencyResolver : () -> DependencyB {
    override fun invoke(): DependencyB {
        val container1 = DiContainer.defaultContainer
        // If create() returns a new container on each call, the cached instance is not reused by
        // the next invoke.
        val container2 = DiContainerFactory.create()
        Logger.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${DependencyB::class}")
        var tmp1: DependencyB? = null
        run loop@{
            DiContainer.serviceRegistry(container2).getInstances().forEach {
                if (it is DependencyB) {
                    tmp1 = it
                    return@loop
                }
            }
        }
        // With no cached instance, the factory result is added to container2's instances before it
        // is returned.
        if (tmp1 == null) {
            val registratorTmp1 =
                DiContainer.serviceRegistry(container2).getFactories()[DependencyB::class]
                        as (() -> DependencyB)?
            tmp1 = registratorTmp1?.invoke()
            tmp1 ?: throw DependencyNotFoundException(ClassReferences.name(DependencyB::class.java))
            DiContainer.serviceRegistry(container2).getInstances().add(tmp1!!)
        }

        val result1 = tmp1 as? DependencyB
        return result1 ?: throw DependencyNotFoundException(ClassReferences.name(DependencyB::class.java))
    }
}

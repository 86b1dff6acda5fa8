/*
 * Builds SessionDependencies from the container passed to the constructor, resolving
 * ResourceHandle, ConfigInitializer and CoroutineScopes in that order. Each lookup logs the
 * request, reuses a matching registered instance or builds one through the provider keyed by that
 * class, and records it in the instance list. A missing type throws DependencyNotFoundException
 * and abandons the build, and any instances cached by earlier lookups stay in the list.
 */
package app.di

class ServicesProvider(private val container: DiContainer) : () -> SessionDependencies {

    override fun invoke(): SessionDependencies {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${ResourceHandle::class}"
        )
        // Because of the elvis chain, the provider runs only when no instance matches. The also
        // block then stores the new object, so the next invoke on this container finds it instead
        // of calling the provider again.
        val dependency1 = container.registry.instances.find {
                it is ResourceHandle } ?: (container.registry.providers[ResourceHandle::class]?.invoke()
                ?: throw DependencyNotFoundException(describe(ResourceHandle::class.java))).also {
                container.registry.instances.add(
                    it
                )}
        val y8 = dependency1 as? ResourceHandle ?: throw DependencyNotFoundException(describe(ResourceHandle::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${ConfigInitializer::class}"
        )
        // Runs only after ResourceHandle has been resolved, so a failure here leaves that handle
        // cached but returns nothing.
        val dependency2 = container.registry.instances.find {
                it is ConfigInitializer } ?: (container.registry.providers[ConfigInitializer::class]?.invoke()
                ?: throw DependencyNotFoundException(describe(ConfigInitializer::class.java))).also {
                container.registry.instances.add(
                    it
                )}
        val d = dependency2 as? ConfigInitializer ?: throw DependencyNotFoundException(describe(ConfigInitializer::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}"
        )
        val dependency3 = container.registry.instances.find {
                it is CoroutineScopes } ?: (container.registry.providers[CoroutineScopes::class]?.invoke()
                ?: throw DependencyNotFoundException(describe(CoroutineScopes::class.java))).also {
                container.registry.instances.add(
                    it
                )}
        val g3 = dependency3 as? CoroutineScopes ?: throw DependencyNotFoundException(describe(
            CoroutineScopes::class.java))

        // The arguments are positional and follow the resolution order: handle, initializer,
        // scopes.
        return SessionDependencies(y8, d, g3)
    }
}

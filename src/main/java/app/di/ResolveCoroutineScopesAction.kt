/*
 * Looks up CoroutineScopes in the container from DiContainerFactory.create(), reusing the first
 * instance of that type or building one with its class-keyed factory and caching it in the
 * instance list.
 */
package app.di

@Suppress("unused")
object ResolveCoroutineScopesAction : Function0<CoroutineScopes> {
    override fun invoke(): CoroutineScopes {
        val container = DiContainerFactory.create()
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + CoroutineScopes::class)
        val registry = container.registry
        val instance = registry.instances
            .firstOrNull { it is CoroutineScopes } ?: run {
            // A registered entry that is not a zero-argument function makes this cast throw
            // ClassCastException, not DependencyNotFoundException.
            val factory = registry.factories[CoroutineScopes::class] as Function0<*>?
            val newInstance = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class.java))
            registry.instances.add(newInstance)
            newInstance
        }
        return instance as? CoroutineScopes
            ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class.java))
    }
}

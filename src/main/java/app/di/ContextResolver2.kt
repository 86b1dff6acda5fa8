package app.di

import android.content.Context

class ContextResolver2(private val container: DiContainer) : Function0<UserIdStore> {

    /**
     * Each call builds a new UserIdStore; only the Context is shared through the container.
     */
    override fun invoke(): UserIdStore {
        Logger2.log(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + Context::class,
            null,
            12
        )
        val registry = DiContainer.getRegistry(container)
        // Lookup is by runtime type, so any cached instance that is a Context satisfies it,
        // subclasses included.
        var containerEntry = DependencyRegistry.getInstances(registry).firstOrNull { it is Context }
        if (containerEntry == null) {
            // Not cached yet: create it with the registered factory and keep it
            val factory = DependencyRegistry.getFactories(registry)[Context::class] as Function0<*>?
            containerEntry = factory?.invoke()
                ?: throw DependencyNotFoundException(DependencyKeys.keyOf(Context::class.java))
            DependencyRegistry.getInstances(registry).add(containerEntry)
        }
        val context = containerEntry as? Context
            ?: throw DependencyNotFoundException(DependencyKeys.keyOf(Context::class.java))
        return UserIdStore(context)
    }
}

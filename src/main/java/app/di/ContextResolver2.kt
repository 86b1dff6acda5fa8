/*
 * Gets a Context from the DI container's registry, reusing a cached instance or creating one with
 * the factory registered under Context and caching it, then wraps it in a new UserIdStore.
 */
package app.di

import android.content.Context

class ContextResolver2(private val container: DiContainer) : Function0<UserIdStore> {

    override fun invoke(): UserIdStore {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - " + Context::class
        )
        val registry = DiContainer.getRegistry(container)
        // firstOrNull takes the earliest added cached entry that is a Context.
        var containerEntry = DiContainer2.getInstances(registry).firstOrNull { it is Context }
        if (containerEntry == null) {
            // Not cached yet: create it with the registered factory and keep it
            val factory = DiContainer2.getFactories(registry)[Context::class] as Function0<*>?
            containerEntry = factory?.invoke()
                ?: throw DependencyNotFoundException(DependencyKeys.keyOf(Context::class.java))
            DiContainer2.getInstances(registry).add(containerEntry)
        }
        // The cast fails, and throws, only when the factory returned something other than a
        // Context.
        val context = containerEntry as? Context
            ?: throw DependencyNotFoundException(DependencyKeys.keyOf(Context::class.java))
        return UserIdStore(context)
    }
}

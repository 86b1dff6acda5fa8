/*
 * Returns the shared Context from the global container. On the first request it builds the Context
 * through the registered factory and stores it in the registry's instances, so later calls return
 * the same object.
 */
package app.di

import android.content.Context

object ContextProvider3 : () -> Context {

    override fun invoke(): Context {
        // Получение контейнера
        val container = AppContainers.getContainer()

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${Context::class}"
        )

        // Получаем реестр из контейнера
        val registry = container.getRegistry()


        val instance = registry.instances.firstOrNull { it is Context } ?: run {
            val factory = registry.factories[Context::class]

            val dependency = factory?.invoke()
                ?: throw DependencyNotFoundException(dependencyName(Context::class.java))

            registry.instances.add(dependency)

            dependency
        }

        // Throws if the factory produced something that is not a Context.
        val singleton = instance as? Context
            ?: throw DependencyNotFoundException(dependencyName(Context::class.java))

        return singleton
    }

}

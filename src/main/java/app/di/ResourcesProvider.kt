/*
 * Provides the Android Resources of the Context that the DI container holds or can create.
 */
package app.di

import android.content.Context
import android.content.res.Resources

class ResourcesProvider(private val container: DiContainer) : () -> Resources {

    override fun invoke(): Resources {
        Logger2.logDebug(
            tag = "DI CONTAINER",
            message = "Запрошена зависимость с добавлением в контейнер - ${Context::class}",
        )
        // The first Context instance in the registry is used. Otherwise the Context factory runs
        // and its result is cached in instances. A missing factory, or a result that is not a
        // Context, throws DependencyNotFoundException.
        return (
            (
                container.registry().instances.firstOrNull { instance ->
                    instance is Context
                } ?: container.registry().factories.get(Context::class)?.invoke()?.also { result ->
                    container.registry().instances.add(result)
                } ?: throw DependencyNotFoundException(nameOf(Context::class.java))
                ).let { instance ->
                    instance as? Context
                } ?: throw DependencyNotFoundException(nameOf(Context::class.java))
            ).resources
    }
}

package app.di

import android.content.Context
import android.content.res.Resources

class ResourcesProvider(private val container: DiContainer) : () -> Resources {

    override fun invoke(): Resources {
        Logger.logDebug(
            tag = "DI CONTAINER",
            content = "Запрошена зависимость с добавлением в контейнер - ${Context::class}",
        )
        // Reuses a cached Context first; otherwise builds one from the factory and caches it, so
        // later calls return the same instance.
        return (
            (
                container.registry().instances.firstOrNull { instance ->
                    instance is Context
                } ?: container.registry().factories.get(Context::class)?.invoke()?.also { result ->
                    container.registry().instances.add(result)
                } ?: throw DependencyNotFoundException(Context::class.java.nameOf())
                ).let { instance ->
                    instance as? Context
                } ?: throw DependencyNotFoundException(clazz = Context::class.java.nameOf())
            ).resources
    }
}

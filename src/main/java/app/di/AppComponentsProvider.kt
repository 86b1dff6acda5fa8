/*
 * Builds a ConfigManager by resolving six dependencies from the DiContainer registry and passing
 * them to its constructor. Each lookup first scans registry.instances for an object of the wanted
 * type. Only if none is found does it call the factory registered under that class, store the
 * result in instances and use it. A missing factory, or a result that is not of the wanted type,
 * throws DependencyNotFoundException, so a ConfigManager is built only when all six resolve.
 */
package app.di

import android.content.Context

/**
 * Implementing () -> ConfigManager lets this object serve as a plain factory function. Every
 * invoke creates a new ConfigManager, while its dependencies are reused from instances once
 * created.
 */
class AppComponentsProvider(val container: DiContainer) : () -> ConfigManager {
    override fun invoke(): ConfigManager {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        // On the first call, with no CoroutineScopes in instances, the factory runs and its result
        // is stored. A second invoke finds that object through firstOrNull and skips the factory.
        val scope = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is CoroutineScopes } ?: run {
                // The instances scan uses an is-check, so a subtype also matches, but factories is
                // looked up by the exact KClass key.
                val promise =
                    registry.factories[CoroutineScopes::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
                // The object is stored before it is returned, so later lookups of this type
                // through the same registry reuse it.
                registry.instances.add(promise)
                promise
            }) as? CoroutineScopes ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${GeneralRamStorage::class}")
        val storage = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is GeneralRamStorage } ?: run {
                val promise =
                    registry.factories[GeneralRamStorage::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
                registry.instances.add(promise)
                promise
            }) as? GeneralRamStorage ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigProvider::class}")
        val providerV2 = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is ConfigProvider } ?: run {
                val promise =
                    registry.factories[ConfigProvider::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(ConfigProvider::class.java))
                registry.instances.add(promise)
                promise
            }) as? ConfigProvider ?: throw DependencyNotFoundException(dependencyName(ConfigProvider::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigStore::class}")
        val callback = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is ConfigStore } ?: run {
                val promise =
                    registry.factories[ConfigStore::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(ConfigStore::class.java))
                registry.instances.add(promise)
                promise
            }) as? ConfigStore ?: throw DependencyNotFoundException(dependencyName(ConfigStore::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AnalyticsHolder::class}")
        val global = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is AnalyticsHolder } ?: run {
                val promise =
                    registry.factories[AnalyticsHolder::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(AnalyticsHolder::class.java))
                registry.instances.add(promise)
                promise
            }) as? AnalyticsHolder ?: throw DependencyNotFoundException(dependencyName(AnalyticsHolder::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${Context::class}")
        // Context is resolved like the other dependencies, so one must already be in instances or
        // have a factory registered under Context::class.
        val ctx = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is Context } ?: run {
                val promise =
                    registry.factories[Context::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(Context::class.java))
                registry.instances.add(promise)
                promise
            }) as? Context ?: throw DependencyNotFoundException(dependencyName(Context::class.java))
        }

        // Arguments go in the constructor's positional order: scope, storage, provider, store,
        // analytics holder, context.
        return ConfigManager(scope, storage, providerV2, callback, global, ctx)
    }
}

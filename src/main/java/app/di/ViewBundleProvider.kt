/*
 * Builds AnalyticsDependencies by resolving four types from the injected container in a fixed
 * order: StorageComponents, EventChannelHolder, SessionManager, DependencyB. Each step logs the
 * request. It then takes the first matching registered instance, or invokes the provider keyed by
 * that class and caches the result, and finally casts it. If any type cannot be resolved,
 * DependencyNotFoundException is thrown before the result is built, and the types resolved before
 * it stay cached in the instance list.
 */
package app.di

class ViewBundleProvider(private val container: DiContainer) : () -> AnalyticsDependencies {

    override fun invoke(): AnalyticsDependencies {
        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${StorageComponents::class}"
        )
        // find uses an is-check, so an instance of any subtype of StorageComponents satisfies this
        // lookup and the provider is skipped.
        val dependency1 = container.registry.instances.find {
            it is StorageComponents
        } ?: (container.registry.providers[StorageComponents::class]?.invoke()
            ?: throw DependencyNotFoundException(describe(
                StorageComponents::class.java
            ))).also {
            // The object is cached inside also, before the cast below, so it stays in the instance
            // list from this point even if a later step throws.
            container.registry.instances.add(
                it
            )
        }
        val storage =
            dependency1 as? StorageComponents ?: throw DependencyNotFoundException(describe(
                StorageComponents::class.java
            ))


        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${EventChannelHolder::class}"
        )
        // A provider is needed here only while no EventChannelHolder instance has been registered
        // or cached.
        val dependency2 = container.registry.instances.find {
            it is EventChannelHolder
        } ?: (container.registry.providers[EventChannelHolder::class]?.invoke()
            ?: throw DependencyNotFoundException(describe(
                EventChannelHolder::class.java
            ))).also {
            container.registry.instances.add(
                it
            )
        }
        val eventChannel =
            dependency2 as? EventChannelHolder ?: throw DependencyNotFoundException(describe(
                EventChannelHolder::class.java
            ))


        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${SessionManager::class}"
        )
        // The resolved SessionManager ends up in the uiRamStorage field of the result.
        val dependency3 = container.registry.instances.find {
            it is SessionManager
        } ?: (container.registry.providers[SessionManager::class]?.invoke()
            ?: throw DependencyNotFoundException(describe(
                SessionManager::class.java
            ))).also {
            container.registry.instances.add(
                it
            )
        }
        val sessionManager =
            dependency3 as? SessionManager ?: throw DependencyNotFoundException(describe(
                SessionManager::class.java
            ))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${DependencyB::class}"
        )
        // This is the last lookup, so a missing DependencyB leaves the three earlier results
        // cached but produces no AnalyticsDependencies.
        val dependency4 = container.registry.instances.find {
            it is DependencyB
        } ?: (container.registry.providers[DependencyB::class]?.invoke()
            ?: throw DependencyNotFoundException(describe(
                DependencyB::class.java
            ))).also {
            container.registry.instances.add(
                it
            )
        }
        // The named arguments in the return tie each value to its field, whatever the parameter
        // order of AnalyticsDependencies.
        val dependencyB =
            dependency4 as? DependencyB ?: throw DependencyNotFoundException(describe(
                DependencyB::class.java
            ))

        // authRamStorage receives the DependencyB instance; keep this mapping when editing.
        return AnalyticsDependencies(
            elkAnalytic = storage,
            eventStorage = eventChannel,
            uiRamStorage = sessionManager,
            authRamStorage = dependencyB
        )
    }
}

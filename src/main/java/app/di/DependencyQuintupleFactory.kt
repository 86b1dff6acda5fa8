/*
 * Builds a ConfigDependencies bundle each time it is invoked, by resolving five services from the
 * container one after another and passing them to the constructor. Nothing is cached here, so
 * every invocation repeats all five lookups. The resolve order is fixed, and a debug line naming
 * each class is logged just before its lookup.
 */
package app.di

internal class DependencyQuintupleFactory(val container: DiContainer) :
    () -> ConfigDependencies {
    override fun invoke(): ConfigDependencies {
        // The log comes before the lookup, so if a resolve fails, the last logged class tells
        // which dependency was being requested.
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${AnalyticProviderResult::class}")
        val configRepository = container.resolve(AnalyticProviderResult::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${ConfigProvider::class}")
        val configProvider = container.resolve(ConfigProvider::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${ConfigStorage::class}")
        val configStorage = container.resolve(ConfigStorage::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        val coroutineScopes = container.resolve(CoroutineScopes::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${GeneralRamStorage::class}")
        val generalRamStorage = container.resolve(GeneralRamStorage::class)
        // The arguments do not follow the type names: ConfigProvider goes into configRamStorage
        // and ConfigStorage goes into configInternalStorage.
        return ConfigDependencies(
            configRepository = configRepository,
            configRamStorage = configProvider,
            configInternalStorage = configStorage,
            coroutineScopes = coroutineScopes,
            generalRamStorage = generalRamStorage,
        )
    }
}

package app.di

/**
 * What loading the config needs ([LoadConfigCoroutine] runs it): the repository that fetches the
 * config, the config in memory and on disk, the coroutine scopes and the general RAM storage
 * that holds the stand and URL the config is loaded for.
 */
class ConfigDependencies internal constructor(
    val configRepository: AnalyticProviderResult,
    val configRamStorage: ConfigProvider,
    internal val configInternalStorage: ConfigStorage,
    val coroutineScopes: CoroutineScopes,
    val generalRamStorage: GeneralRamStorage,
)

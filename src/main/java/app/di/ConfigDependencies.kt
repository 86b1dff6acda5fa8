package app.di

import kotlinx.coroutines.Job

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
) {
    /** The config load running now ([JobLauncher] cancels it before starting the next); null before the first. */
    var currentConfig: Job? = null
}

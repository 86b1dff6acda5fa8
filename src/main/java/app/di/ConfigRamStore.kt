/*
 * Keeps one ConfigModel in memory behind ConfigProvider and logs each read and write of it under
 * the CONFIG_RAM tag. A separate boolean flow, starting at false, carries a loading flag that
 * callers push through emit.
 */
package app.di

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

class ConfigRamStore(
    internal val coroutineScopes: CoroutineScopes,
) : ConfigProvider {

    /**
     * setConfig replaces this reference as a whole, and getConfig hands out that same instance to
     * every caller.
     */
    private var config = ConfigModel()

    /**
     * Internal and settable, so code in the same module assigns the job; getCollectorJob only
     * reads it.
     */
    internal var collectorJob: Job? = null

    internal val loadingState = MutableStateFlow(false)

    fun getCollectorJob(): Job? = collectorJob
    private val loadingFlow: StateFlow<Boolean> = loadingState.asStateFlow()

    init {
        Mutex()
        MutableStateFlow(config)
    }

    override fun getConfig(): ConfigModel {
        Logger2.logInfo("CONFIG_RAM", "Запрошен - $config")
        return config
    }

    fun setConfig(conf: ConfigModel) {
        Logger2.logInfo("CONFIG_RAM", "Сохранен - $conf")
        config = conf
    }

    /** Publishes the result of the last config check into loadingState. */
    suspend fun emit(value: Boolean) {
        loadingState.emit(value)
    }
}

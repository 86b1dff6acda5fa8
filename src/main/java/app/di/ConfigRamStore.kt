package app.di

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * In-memory config holder; reads return a default ConfigModel until setConfig is called.
 */
class ConfigRamStore(
    private val coroutineScopes: CoroutineScopes,
) : ConfigProvider {

    private var config = ConfigModel()

    private var collectorJob: Job? = null

    private val loadingState = MutableStateFlow(false)

    fun getCollectorJob(): Job? = collectorJob
    private val loadingFlow: StateFlow<Boolean> = loadingState.asStateFlow()

    init {
        Mutex()
        MutableStateFlow(config)
    }

    fun getConfig(): ConfigModel {
        // Logs the whole config on every read, so frequent calls add log volume.
        Logger.i("CONFIG_RAM", "Запрошен - $config")
        return config
    }

    fun setConfig(conf: ConfigModel) {
        Logger.i("CONFIG_RAM", "Сохранен - $conf")
        // A plain field write, so readers see the new model from the next getConfig call.
        config = conf
    }
}

/*
 * Starts collecting the mode and URL flows when constructed, then serves toggle settings and the
 * config model from the config provider.
 */
package app.di

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

class ConfigInitializer(
	coroutineScopes: CoroutineScopes,
	generalRamStorage: GeneralRamStorage,
	private val configRamStorage: ConfigProvider,
    internal val loadConfigUseCase: ConfigDependencies,
	private val checkConfigUseCase: ConfigManager,
){
	
	private var initialized = false
	
	init {
		// launchIn returns at once, so init never waits; combine emits only after both flows have
		// produced a value.
		combine(
			generalRamStorage.getModeFlow(),
			generalRamStorage.getUrlFlow()
		){ _, _ ->
		
		}.launchIn(coroutineScopes.getStateFlow())
		
		initialized = true
	}
	
	fun getConfigSettings(): ToggleSettings = getConfigStorage().toggles
	
	/**
	 * Reads the config from the provider on every call, with no local copy.
	 */
	fun getConfigStorage(): ConfigModel = configRamStorage.getConfig()
}

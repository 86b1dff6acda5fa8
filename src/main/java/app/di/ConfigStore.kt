package app.di

import app.sid.ServiceEndpoint

/**
 * Persistent store of the SDK config (ConfigStorage keeps it in SharedPreferences). loadConfig
 * hands back the stored config resolved for a partner, or null when nothing readable is stored;
 * saveConfig stores a config received from the network for a stand.
 */
interface ConfigStore {
    /**
     * Null covers both an empty store and a stored config that cannot be read.
     */
    fun loadConfig(partnerID: String): ConfigModel?

    fun saveConfig(config: ConfigResponse, stand: ServiceEndpoint)
}

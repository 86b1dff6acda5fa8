package app.di

/**
 * The config in memory ([ConfigRamStore] holds it): read by the initializer and the checks, set
 * when a config has been loaded.
 */
interface ConfigProvider {
    /**
     * Returns a non-null model, so callers read it without a null check.
     */
    fun getConfig(): ConfigModel
}

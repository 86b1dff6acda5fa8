package app.di

private class ConfigCollectorSuspend {
    /**
     * Suspends for as long as the mode flow emits, passing each value to StandChangeCollector.
     */
    suspend fun run() {
        val mode = (ServerEndpoints.baseUrlLazy.value as GeneralRamStorageImpl).mode
        mode.collect(StandChangeCollector)
    }
}

package app.di

/** The app-token RAM storage: hands events on to whoever collects them. */
interface RamStorage {
    /**
     * Each AuthEvent, FeatureDisabled included, is handed over through this one call.
     */
    fun sendEvent(event: AuthEvent)
}

/*
 * Collects the mode flow of the lazily created RAM storage into StandChangeCollector until the
 * collection ends.
 */
package app.di

internal class ConfigCollectorSuspend {
    suspend fun run() {
        val mode = (ServerEndpoints.ramStorageLazy.value as GeneralRamStorage2).getModeFlow()
        mode.collect(StandChangeCollector)
    }
}

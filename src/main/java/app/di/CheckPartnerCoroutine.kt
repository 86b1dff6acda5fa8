/*
 * Restores a stored partner config and then requests a fresh one, retrying once through callConfig
 * if anything fails. run waits for pending storage jobs and reads the partner ID. It puts a usable
 * stored config into the RAM store, then calls configManager with the ID and callConfig and emits
 * the result. reloadRequired, shared through configManager, acts as a one-shot retry flag: it is
 * cleared on success, set before a retry, and checked so that a second retry is not started.
 */
package app.di

import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CheckPartnerCoroutine(val configManager: ConfigManager, private val callConfig: () -> Job) {

    suspend fun run() {
        val repository = this.configManager.generalRamStorage as GeneralRamStorage2
        // Joining both jobs first lets any collection or pending work in progress finish before
        // getUrl reads. Null jobs are skipped.
        repository.collectionJob?.join()
        repository.pendingJob?.join()
        val loadResult = kotlin.runCatching {
            // A blank ID throws, and runCatching turns that into a failed result, which leads to
            // the retry path below.
            val partnerId = repository.getUrl()
                .ifBlank { throw IllegalStateException("partner ID не задан") }
            val config =
                (this.configManager.configInternalStorage as ConfigStorage).loadConfig(partnerId)
            // A null result or a cacheTime of -1 skips the restore, and the fresh request below
            // still runs.
            if (config != null && config.cacheTime != -1L) {
                Logger2.logInfo("CONFIG", "восстановлен из хранилища")
                (this.configManager.configRamStorage as ConfigRamStore).setConfig(config)
            }
            val configRamStore = this.configManager.configRamStorage as ConfigRamStore
            configRamStore.collectorJob?.join()
            // Calls configManager's invoke operator. An exception thrown here also counts as a
            // failure of the whole check.
            val loadAndSaveResult = this.configManager(partnerId, callConfig)
            configRamStore.coroutineScopes.getStateFlow()
                .launch {
                    // The emission is launched rather than awaited, so run can finish before the
                    // store receives the result.
                    configRamStore.emit(loadAndSaveResult)
                }
            this.configManager.reloadRequired = false
        }
        if (loadResult.isSuccess) return
        // Example: a first failure with reloadRequired false sets it to true, waits for the
        // callConfig job and launches a fresh run. If that run fails too, the flag is still true,
        // so only the error below is logged.
        if (!configManager.reloadRequired) {
            val loadErrorMessage = loadResult.exceptionOrNull()
            if (loadErrorMessage == null)
                Log.e("CheckConfigUseCase", "Failed to check partner by config")
            else
                Log.e(
                    "CheckConfigUseCase", "Failed to check partner by config",
                    loadErrorMessage)
            // retry the check once, after the config has been requested again
            configManager.reloadRequired = true
            callConfig()
                .join()
            ((configManager.coroutineScopes).getStateFlow()).launch { CheckPartnerCoroutine(configManager, callConfig).run() }

        } else Log.e("CheckConfigUseCase", "We couldn't restore and load new config")
    }
}

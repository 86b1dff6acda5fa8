/*
 * Restarts config loading while holding a lock on the load use case. It cancels the previous job,
 * launches a LoadConfigCoroutine with a 300 ms delay, and stores the new job in two places.
 */
package app.di

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class JobLauncher(private val state: ConfigInitializer) : () -> Job {
    override fun invoke(): Job {
        val helper = state.loadConfigUseCase
        return synchronized(helper) {
            val previousJob = helper.currentConfig
            val scope = (helper.coroutineScopes as AppComponent).getSharedFlow()
            // Cancelling before launching means each call replaces the tracked load rather than
            // adding another one.
            previousJob?.cancel()
            val newJob = scope.launch { with(LoadConfigCoroutine(delayMillis = 300L, useCase = helper)) { invoke() } }
            helper.currentConfig = newJob
            (helper.configRamStorage as ConfigRamStore).collectorJob = newJob
            newJob
        }
    }
}

/*
 * Suspending function object that emits the captured mode into the storage's modeFlow, then waits
 * 100 milliseconds before it completes.
 */
package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class EmitAndDelayCoroutine(
    val `$success`: GeneralRamStorage2,
    val `$mode`: ServiceEndpoint,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        `$success`.modeFlow.emit(`$mode`)
        delay(100)
    }
}

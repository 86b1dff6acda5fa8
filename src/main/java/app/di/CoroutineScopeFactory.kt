/*
 * Builds a new coroutine scope, with its own SupervisorJob, on every call.
 */
package app.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class CoroutineScopeFactory(private val scopeHolder: AppComponent) : () -> CoroutineScope {
    /**
     * Elements to the right of + replace elements with the same key on the left, so a dispatcher
     * from scopeHolder would override Dispatchers.Default.
     */
    override fun invoke(): CoroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + scopeHolder.dispatcherLazy.value as CoroutineContext,
    )
}

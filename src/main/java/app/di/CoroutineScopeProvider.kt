package app.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Makes the shared scope of [AppComponent]: IO work under a SupervisorJob, so one failing child
 * does not cancel the others, with the component's exception handler added last.
 */
class CoroutineScopeProvider(private val component: AppComponent) : () -> CoroutineScope {
    /**
     * Each call makes a new scope with its own SupervisorJob, so cancelling one leaves scopes from
     * other calls running.
     */
    override fun invoke(): CoroutineScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + component.dispatcherLazy.value as CoroutineContext
    )
}

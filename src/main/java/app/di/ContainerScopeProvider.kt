/*
 * Builds a new coroutine scope on each call, with IO work run one task at a time.
 */
package app.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

internal class ContainerScopeProvider(
    private val source: AppComponent
) : () -> CoroutineScope {
    /**
     * SupervisorJob stops one failed child from cancelling the others; if the lazy value holds a
     * dispatcher, it replaces the one before it.
     */
    override fun invoke(): CoroutineScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(1) + SupervisorJob() + source.dispatcherLazy.value as CoroutineContext
    )
}

/*
 * Returns a fresh scope per call: SupervisorJob keeps one failed child from cancelling its
 * siblings, and dispatcherLazy's context, added last, overrides Dispatchers.Default.
 */
package app.di

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class ScopeFactory(
    private val component: AppComponent,
) : Function0<CoroutineScope> {
    override fun invoke(): CoroutineScope =
        CoroutineScope(
            Dispatchers.Default.plus(SupervisorJob())
                .plus(this.component.dispatcherLazy.value as CoroutineContext),
        )
}

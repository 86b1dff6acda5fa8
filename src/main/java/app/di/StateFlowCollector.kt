/*
 * Suspends while it collects the owner's loading flow into a LinkStateCollector; the scope
 * argument goes unused.
 */
package app.di

import kotlinx.coroutines.CoroutineScope

internal class StateFlowCollector(
    private val owner: TokenViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (owner.ramStorage as AuthEventHolder).loading.collect(LinkStateCollector(owner))
    }
}

package app.di

import E9.M_2

internal class StateFlowCollector(
    private val owner: TokenViewModel,
) : suspend (M_2) -> Unit {
    /**
     * Suspends until the loading flow completes; the scope argument is not used.
     */
    override suspend fun invoke(scope: M_2) {
        (owner.ramStorage as AuthEventHolder).loading.collect(LinkStateCollector(owner))
    }
}

package app.di

import kotlinx.coroutines.CoroutineScope

class CoroutineScopeFactory(private val scopeHolder: CoroutineScopeProvider) : () -> CoroutineScope {
    /**
     * The context is built from three elements; when two share a key, the later one wins.
     */
    override fun invoke(): CoroutineScope = CoroutineScope(
        E9.c0_2.a() + E9.V0_2.b(null, 1, null) + scopeHolder.dispatcherLazy.value,
    )
}

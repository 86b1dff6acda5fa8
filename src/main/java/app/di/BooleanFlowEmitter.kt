/*
 * Emits the fixed boolean into the store's loadingState flow each time it is invoked as a suspend
 * function; the scope argument is not used.
 */
package app.di

import kotlinx.coroutines.CoroutineScope

internal class BooleanFlowEmitter(
    private val store: ConfigRamStore,
    private val value: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        this.store.loadingState.emit(this.value)
    }
}

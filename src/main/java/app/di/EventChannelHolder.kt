package app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EventChannelHolder(
    val coroutineScopes: CoroutineScopes
) : RamStorage {
    /**
     * No replay and no buffer, so emit suspends until a collector receives it. Events sent with no
     * collector are lost.
     */
    private val events: MutableSharedFlow<Any> = MutableSharedFlow()

    val eventFlow: Flow<Any> = events.asSharedFlow()

    /**
     * Emits on the shared scope, so this returns before collectors receive the event.
     */
    override fun sendEvent(event: AuthEvent) {
        coroutineScopes.getSharedFlow().launch {
            events.emit(event)
        }
    }
}

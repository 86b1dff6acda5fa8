package app.di

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EventDispatcher(val coroutineScopes: CoroutineScopes) : EventSink, AuthRamStorage {
    val eventChannel = MutableSharedFlow<SdkEvent>()
    val events: SharedFlow<SdkEvent> = eventChannel.asSharedFlow()
    /**
     * Created once per dispatcher, so every event from this instance shares one session id.
     */
    val sessionId: String = IdGenerator.generateId()

    /**
     * Returns immediately; the emit runs in a coroutine on the scope from getStateFlow.
     */
    override fun onEvent(event: SdkEvent) {
        coroutineScopes.getStateFlow().launch { emitEvent(event) }
    }

    /**
     * The dispatcher keeps no address of its own; what it caches is the events replayed to new
     * collectors, and those are dropped here (the channel has no replay, so it is usually empty).
     */
    fun clearIpAdress() {
        eventChannel.resetReplayCache()
    }
}

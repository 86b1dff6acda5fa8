/*
 * Keeps auth events, state and loading in memory: events go out through a shared flow, while state
 * and loading are state flows that start as null.
 */
package app.di

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthEventHolder(private val coroutineScopes: CoroutineScopes) : RamStorage {
   private val mutableEvents = MutableSharedFlow<AuthEvent>()
    val events = mutableEvents

    val mutableState = MutableStateFlow<AuthState<*>?>(null)
   val state = mutableState

    private val mutableLoading = MutableStateFlow<AuthLoading?>(null)
    val loading = mutableLoading

    /**
     * Emits on a coroutine from the shared-flow scope, so callers don't suspend; with no replay
     * and no buffer, an event sent while nobody collects is lost.
     */
    override fun sendEvent(event: AuthEvent) {
        coroutineScopes.getSharedFlow().launch {
            mutableEvents.emit(event)
        }
    }

}

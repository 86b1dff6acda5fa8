/*
 * Emits the state string on the URL flow, then suspends for 100 milliseconds before returning.
 */
package app.di

import kotlinx.coroutines.delay

suspend fun GeneralRamStorage2.emitStateCoroutine (state: String) {
    this.getUrlFlow().emit(state)
    delay(100)
}

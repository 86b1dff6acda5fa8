/*
 * A suspending block that emits its stored AuthEvent to owner.events and does not use the scope.
 */
package app.di

import kotlinx.coroutines.CoroutineScope

internal class EmitCoroutine(
    val owner: AuthEventHolder,
    val value: AuthEvent,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.events.emit(value)
    }

}

/*
 * Suspends while emitting an empty string into the owner's token flow.
 */
package app.di

class EmitCoroutine2(private val owner: GeneralRamStorage2) {
    suspend fun emitEmptyToken() {
        owner.tokenFlow.emit("")
    }
}

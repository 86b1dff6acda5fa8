package app.di

class EmitCoroutine(private val owner: TokenFlowOwner) {
    /**
     * Emits an empty string into the token flow. This suspends if the flow cannot accept it yet.
     */
    suspend fun emitEmptyToken() {
        owner.tokenFlow.emit("")
    }
}

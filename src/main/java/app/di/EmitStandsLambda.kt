/*
 * A suspending callable that emits the given stands value into the owner's standsFlow, replacing
 * that flow's current state.
 */
package app.di

private class EmitStandsLambda(private val owner: GeneralRamStorage2, private val stands: StringEnumBase) {
    suspend operator fun invoke() {
        owner.standsFlow.emit(stands)
    }
}

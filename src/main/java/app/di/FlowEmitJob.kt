package app.di

/**
 * Publishes a ClickStream API source to the owner's clickStreamStandsFlow when invoked from a
 * coroutine.
 */
internal class FlowEmitJob(private val owner: GeneralRamStorage2, private val stands: AbstractBase) {
    suspend operator fun invoke() {
        // emit is a suspending call, so invoke can run only inside a coroutine.
        owner.clickStreamStandsFlow.emit(stands)
    }
}

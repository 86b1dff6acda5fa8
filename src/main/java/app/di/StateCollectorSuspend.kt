/*
 * Feeds the interactor's state flow into a SingleStateCollector for the view model until the
 * collection ends.
 */
package app.di

private class StateCollectorSuspend(private val viewModel: SingleViewModel) {
    suspend fun run() {
        (viewModel.interactor as SingleInteractor).state.collect(SingleStateCollector(viewModel))
    }
}

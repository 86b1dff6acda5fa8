/*
 * Builds a new UiViewModel from one dependency resolved out of the container per call.
 */
package app.di

class Q2Provider(
 val container: DiContainer
) : () -> UiViewModel {
    override fun invoke(): UiViewModel {

        with(container) {
            return  UiViewModel(resolveMustHave())
        }
    }
}

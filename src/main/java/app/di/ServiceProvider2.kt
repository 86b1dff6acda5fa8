/*
 * Builds a new AppTokenViewModel on each call from the interactor the container resolves.
 */
package app.di

class ServiceProvider2(private val container: DiContainer) : () -> AppTokenViewModel {
    override fun invoke(): AppTokenViewModel {
        return AppTokenViewModel(
            container.resolve(AppTokenInteractor::class)
        )
    }
}

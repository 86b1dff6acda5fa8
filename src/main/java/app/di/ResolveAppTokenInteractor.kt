/*
 * Returns AppTokenInteractor from DiContainer.buildFresh(), which is called again on every invoke.
 */
package app.di

object ResolveAppTokenInteractor : () -> AppTokenInteractor {
    override fun invoke(): AppTokenInteractor {
        return DiContainer.buildFresh().retrieveObject(AppTokenInteractor::class)
    }
}

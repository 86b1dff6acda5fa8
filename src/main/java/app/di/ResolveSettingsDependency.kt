/*
 * Each invoke resolves AppTokenInteractor from a container newly returned by
 * DiContainer.buildFresh().
 */
package app.di

object ResolveSettingsDependency : () -> AppTokenInteractor {
    override fun invoke(): AppTokenInteractor {
        return DiContainer.buildFresh().retrieveObject(AppTokenInteractor::class)
    }
}

/*
 * Assembles a new UiDependencies by resolving each of its five parts from the held container on
 * every invocation.
 */
package app.di

class G4Provider(
 val container: DiContainer
) : () -> UiDependencies {

    override fun invoke(): UiDependencies {
        // The five resolutions run in the written argument order, storage first and coroutine
        // scopes last.
        return UiDependencies(
            uiStorageDep = container.resolveMustHave(),
            elkUseCaseDep = container.resolveMustHave(),
            bundleProvider = container.resolveMustHave(),
            analyticModelProvider = container.resolveMustHave(),
            coroutineScopesProvider = container.resolveMustHave(),
        )
    }
}

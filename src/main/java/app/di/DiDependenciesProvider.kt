package app.di

class DiDependenciesProvider(
    private val container: DiContainer
) : Function0<ElkDependencies> {
    /**
     * Resolves the three dependencies from the container on every call, so each invocation builds
     * a new ElkDependencies.
     */
    override fun invoke(): ElkDependencies {

        val dl: DataListener = container.get()
        val db: ElkComponent = container.get()
        val cs: CoroutineScopes = container.get()
        return ElkDependencies(dl, db, cs)
    }
}

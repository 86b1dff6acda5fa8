package app.di

class DiDependenciesProvider(
    private val container: DiContainer
) : Function0<ElkRepository> {
    /**
     * Resolves the three dependencies from the container on every call, so each invocation builds
     * a new ElkRepository.
     */
    override fun invoke(): ElkRepository {

        val dl: DataListener = container.get()
        val db: ElkComponent = container.get()
        val cs: CoroutineScopes = container.get()
        return ElkRepository(dl, db, cs)
    }
}

package app.di

/**
 * The ELK repository: works with the auth shared-preferences storage and the ELK component on the
 * SDK's coroutine scopes. [DiDependenciesProvider] builds it from the container.
 */
class ElkRepository(
    val authSharedPreferencesStorage: DataListener,
    val elkComponent: ElkComponent,
    val coroutineScopes: CoroutineScopes,
)

/*
 * Plain holder that groups the token storage, the config initializer and the coroutine scopes.
 */
package app.di

class SessionDependencies(
    val appTokenStorage: ResourceHandle,
    val configInteractor: ConfigInitializer,
    val coroutineScopes: CoroutineScopes,
)

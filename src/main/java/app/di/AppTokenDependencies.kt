/*
 * Carries four dependencies together: token holder, token storage, RAM storage and coroutine
 * scopes.
 */
package app.di

class AppTokenDependencies(
    val repositoryAppToken: AppTokenHolder,
    val storageAppToken: AppTokenStorage2,
    val storageRam: RamStorage,
    val coroutineScopes: CoroutineScopes,
)

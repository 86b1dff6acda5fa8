/*
 * Bundles the app-token resource handle, token holder and general RAM storage into one object.
 */
package app.di

class AppTokenDependencies2(
    val storageAppToken: ResourceHandle,
    val appTokenRepository: AppTokenHolder,
    coroutineScopes: CoroutineScopes,
    val generalRamStorage: GeneralRamStorage,
) {
}

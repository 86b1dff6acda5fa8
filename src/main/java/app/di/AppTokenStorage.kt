/*
 * Wraps the given AppTokenStorage2, exposing it unchanged through appToken.
 */
package app.di

class AppTokenStorage(
    storageAppToken: AppTokenStorage2,
    @Suppress("UNUSED_PARAMETER")storageRam: RamStorage,
) {
    val appToken: AppTokenStorage2 = storageAppToken
}

/*
 * Groups the shared-preferences listener, the RAM storage and the coroutine scopes into one
 * holder.
 */
package app.di

internal class AuthStorages(
    val authSharedPreferencesStorage: DataListener,
    val authRamStorage: AuthRamStorage,
    val coroutineScopes: CoroutineScopes,
)

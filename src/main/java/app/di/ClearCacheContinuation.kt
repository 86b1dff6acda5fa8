/*
 * Casts the owner's two storages to LogUidStore and EventDispatcher, then clears each.
 */
package app.di

internal class ClearCacheContinuation(
    private val owner: AuthStorages
) {
    suspend operator fun invoke() {
        (owner.authSharedPreferencesStorage as LogUidStore).clearLogUid()
        (owner.authRamStorage as EventDispatcher).clearIpAdress()
    }
}

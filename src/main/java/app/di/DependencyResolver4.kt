/*
 * Returns a lambda that, on each call, resolves prefs storage, RAM storage and scopes, then builds
 * a new StorageBundle.
 */
package app.di

fun DiContainer.provideStorageBundle2() = {
    val secStorage: PrefsStoreHolder = get()
    val ramStorage: GeneralRamStorage = get()
    val scopes: CoroutineScopes = get()

    StorageBundle(
        storageELK = secStorage,
        generalRamStorage = ramStorage,
        coroutineScopes = scopes,
    )
}

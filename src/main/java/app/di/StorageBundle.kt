/*
 * Holds a PrefsStoreHolder, GeneralRamStorage and CoroutineScopes together as read-only properties
 * of one object.
 */
package app.di

class StorageBundle(
    val storageELK: PrefsStoreHolder,
    val generalRamStorage: GeneralRamStorage,
    val coroutineScopes: CoroutineScopes,
)

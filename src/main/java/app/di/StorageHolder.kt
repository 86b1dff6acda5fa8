/*
 * Bundles a PrefsStoreHolder and a GeneralRamStorage as read-only properties, with no behaviour of
 * its own.
 */
package app.di

class StorageHolder(
    val storageELK: PrefsStoreHolder,
    val generalRamStorage: GeneralRamStorage,
)

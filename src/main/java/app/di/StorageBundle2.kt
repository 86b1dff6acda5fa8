/*
 * Groups ELK storage, general RAM storage and coroutine scopes so they can be passed together as
 * one value.
 */
package app.di

class StorageBundle2(
    val storageELK: StorageELK,
    val generalRamStorage: GeneralRamStorage,
    val coroutineScopes: CoroutineScopes
)

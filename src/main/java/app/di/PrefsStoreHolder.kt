package app.di

/**
 * The key the registry keeps the ELK preferences store under (see ServiceRegistry): the same
 * store as [StorageELK], implemented by [UserIdStore].
 */
typealias PrefsStoreHolder = StorageELK

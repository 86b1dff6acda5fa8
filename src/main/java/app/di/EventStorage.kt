package app.di

/**
 * The SDK's event storage under the name the ELK services use; [EventChannelHolder] is the storage
 * itself (built from the coroutine scopes, held as eventStorage by [EventStorageHolder2] and
 * [AnalyticsDependencies]).
 */
typealias EventStorage = EventChannelHolder

/*
 * Maps type strings to factories and builds an upload initializer from data using the factory for
 * its type.
 */
package ru.selranex.backgroundphotoupload.data.utils

internal object MediaUploadInitializerRegistry {
    private val registry = mutableMapOf<String, ((MediaUploadInitData) -> IMediaUploadInitializer)>()

    fun create(initData: MediaUploadInitData): IMediaUploadInitializer? {
        // Null type or unregistered type yields null.
        return initData.type?.let { registry[it] }?.invoke(initData)
    }

    fun registerFactory(type: String, factory: (MediaUploadInitData) -> IMediaUploadInitializer) = synchronized(registry) {
        // Re-registering a type replaces its earlier factory.
        registry[type] = factory
    }
}

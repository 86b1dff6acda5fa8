/*
 * Bundles the scopes, repository and storages into one holder, plus a map keyed by class.
 */
package app.di

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class ElkServices internal constructor(
    val coroutineScopes: CoroutineScopes,
    val elkRepository: ElkRepository,
    val uiRamStorage: UiRamStorage,
    val storageELK: StorageELK,
    val eventStorage: EventStorage,
) {

    /**
     * ConcurrentHashMap allows access from several threads and rejects null keys and values.
     */
    val cache = ConcurrentHashMap<KClass<out Any>, Any>()
}

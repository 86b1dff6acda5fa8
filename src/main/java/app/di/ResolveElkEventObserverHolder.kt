/*
 * Builds an ElkEventObserverHolder on each invoke, wrapping the EventStorageHolder retrieved from
 * the injected container as its storageComponents.
 */
package app.di

class ResolveElkEventObserverHolder(private val container: DiContainer) : () -> ElkEventObserverHolder {
    override fun invoke(): ElkEventObserverHolder {
        val storageDeps = container.retrieveObject(EventStorageHolder::class)

        return ElkEventObserverHolder(
            storageComponents = storageDeps
        )
    }
}

/*
 * Builds an ElkAnalyticHolder from the injected container, passing StorageComponents as
 * elkAnalytic and EventChannelHolder as eventStorage; both lookups run on every invoke.
 */
package app.di

class ResolveDependencyPair(private val container: DiContainer) : () -> ElkAnalyticHolder {
    override fun invoke(): ElkAnalyticHolder {
        val storageDeps = container.retrieveObject(StorageComponents::class)
        val eventChannel = container.retrieveObject(EventChannelHolder::class)

        return ElkAnalyticHolder(
            elkAnalytic = storageDeps,
            eventStorage = eventChannel
        )
    }
}

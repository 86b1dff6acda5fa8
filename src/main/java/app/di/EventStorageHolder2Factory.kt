package app.di

/**
 * Builds a new wrapper around the container's event channel on each call.
 */
internal class EventStorageHolder2Factory(private val container: DiContainer) : () -> EventStorageHolder2 {

    override fun invoke(): EventStorageHolder2 {
        // Not cached: each call wraps the channel holder the container resolves at that moment.
        return EventStorageHolder2(
            container.resolve(EventChannelHolder::class.java)
        )
    }
}

package app.di

/**
 * Builds a new event channel on the container's coroutine scopes on each call.
 */
class EventChannelHolderFactory(private val container: DiContainer) : () -> EventChannelHolder {

    override fun invoke(): EventChannelHolder {
        // Not cached: each call gives a separate channel over the same scopes.
        return EventChannelHolder(
            container.resolve(CoroutineScopes::class.java)
        )
    }
}

/*
 * Each call resolves CoroutineScopes from the container and builds a new EventDispatcher with
 * them.
 */
package app.di

internal class EventDispatcherProvider(
    private val container: DiContainer2,
) : () -> EventDispatcher {
    override fun invoke(): EventDispatcher {
        val dependency = container.resolve(CoroutineScopes::class)
        return EventDispatcher(dependency)
    }
}

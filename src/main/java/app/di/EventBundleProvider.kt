/*
 * Assembles an EventBundle from the container's ConnectorHolder, GeneralRamStorage and
 * SessionManager each time it is invoked, holding no state between calls.
 */
package app.di

class EventBundleProvider(
    private val container: DiContainer,
):() -> EventBundle {
    override fun invoke(): EventBundle {
        return EventBundle(
            connectorHolder = this.container.get<ConnectorHolder>(),
            generalRamStorage = this.container.get<GeneralRamStorage>(),
            sessionManager = this.container.get<SessionManager>()
        )
    }
}

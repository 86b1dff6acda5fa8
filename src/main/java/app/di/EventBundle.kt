package app.di

/**
 * What event reporting reads: the connector to the analytics backend, the general RAM storage
 * (stand, url, session) and the session manager.
 */
class EventBundle(
    val connectorHolder: ConnectorHolder,
    val generalRamStorage: GeneralRamStorage,
    val sessionManager: SessionManager,
)

package app.di

/**
 * The config repository: loads the SDK config over the HTTP connector held by [connectorHolder].
 */
class AnalyticProviderResult(
    val connectorHolder: ConnectorHolder,
)

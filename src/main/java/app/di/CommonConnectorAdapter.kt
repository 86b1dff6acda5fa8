/*
 * Holds a ConnectorHolder and exposes it as an AppTokenMapper, adding nothing.
 */
package app.di

class CommonConnectorAdapter(
    val commonConnector: ConnectorHolder
) : AppTokenMapper {
}

/*
 * Builds an AnalyticProviderResult on each call, filling its connectorHolder with the
 * ConnectorHolder taken from the container.
 */
package app.di

class AnalyticProvider(
    private val container: DiContainer
): () -> AnalyticProviderResult {

    override fun invoke(): AnalyticProviderResult {
        return AnalyticProviderResult(
            connectorHolder = this.container.get<ConnectorHolder>(),
        )
    }

}

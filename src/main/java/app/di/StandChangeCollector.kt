/*
 * Collects service endpoint changes. Each endpoint is first passed to ServerEndpoints. It is then
 * mapped to a web stand, which is emitted on the general RAM storage's standsFlow. Finally it is
 * mapped to an API source, which is stored through setStands.
 */
package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.flow.FlowCollector

internal object StandChangeCollector : FlowCollector<ServiceEndpoint> {
    override suspend fun emit(value: ServiceEndpoint) {
        ServerEndpoints.setEnvironment(value)

        // Maps the endpoint to a stand; CLOUD_PSI and ESA_PSI share PSI, and CLOUD_IFT, ESA_IFT and LOCAL share IFT.
        val stand = when (value) {
            ServiceEndpoint.CLOUD_IFT -> IftWebSource.instance

            ServiceEndpoint.CLOUD_PSI -> PsiSource.instance

            ServiceEndpoint.ESA_IFT -> IftWebSource.instance

            ServiceEndpoint.ESA_PSI -> PsiSource.instance

            ServiceEndpoint.PROM -> PromType.instance

            ServiceEndpoint.LOCAL -> IftWebSource.instance
        }

        // The storage is looked up on every emission and cast to GeneralRamStorage2; a registered
        // storage of another type throws ClassCastException.
        val storage = DiContainer.shared.get(GeneralRamStorage::class) as GeneralRamStorage2
        storage.standsFlow.emit(stand)

        // The API mapping groups endpoints like the web one: IFT sources for CLOUD_IFT, ESA_IFT
        // and LOCAL, PSI for both PSI endpoints, and PROM alone.
        storage.setStands(
            when (value) {
                ServiceEndpoint.CLOUD_IFT -> IftApiSource.instance

                ServiceEndpoint.ESA_IFT -> IftApiSource.instance

                ServiceEndpoint.CLOUD_PSI -> PsiApiSource

                ServiceEndpoint.ESA_PSI -> PsiApiSource

                ServiceEndpoint.PROM -> PromApiSource

                ServiceEndpoint.LOCAL -> IftApiSource.instance
            }
        )
    }
}

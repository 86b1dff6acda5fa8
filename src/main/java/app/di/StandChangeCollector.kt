package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.flow.FlowCollector

internal object StandChangeCollector : FlowCollector<ServiceEndpoint> {
    override suspend fun emit(value: ServiceEndpoint) {
        ServerEndpoints.setEnvironment(value)

        // Maps the endpoint to a stand; DEV and PROD share PROD, and TEST_IFT and IFT share IFT.
        val stand = when (value) {
            ServiceEndpoint.TEST_IFT -> IFT

            ServiceEndpoint.DEV -> PROD

            ServiceEndpoint.IFT -> IFT

            ServiceEndpoint.PROD -> PROD

            ServiceEndpoint.PROM -> PVZ

            ServiceEndpoint.BETA -> DEV
        }

        // The environment is set first, then stands are emitted before the API source is chosen.
        ServerEndpoints.baseUrlLazy.value.emitStands(stand)

        ServerEndpoints.baseUrlLazy.value.setStands(
            when (value) {
                ServiceEndpoint.TEST_IFT -> IftApiSource

                ServiceEndpoint.IFT -> IftApiSource

                ServiceEndpoint.DEV -> PsiApiSource

                ServiceEndpoint.PROD -> PsiApiSource

                ServiceEndpoint.PROM -> PromApiSource

                ServiceEndpoint.BETA -> IftApiSource
            }
        )
    }
}

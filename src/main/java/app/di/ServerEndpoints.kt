/*
 * Holds the base URL that request paths are appended to and a secondary URL, both chosen per
 * ServiceEndpoint mode from constants passed through EncodedStrings.decode. The first access to
 * the object runs init, which reads appMode from GeneralRamStorage, applies it through
 * setEnvironment and launches ConfigCollectorSuspend in the CoroutineScopes scope.
 */
package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.launch

object ServerEndpoints {

    /**
     * The synchronized lazy resolves this once, even if several threads touch it first.
     */
    internal val ramStorageLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DiContainer.buildFresh().retrieveObject(GeneralRamStorage::class)
    }
    private val coroutineScopesLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DiContainer.buildFresh().retrieveObject(CoroutineScopes::class)
    }

    /**
     * Kotlin runs property initializers and init in source order, so init's setEnvironment call
     * overwrites these defaults; moving init above them would reverse that.
     */
    private var baseUrl: String = "6148523063484d364c7939705a43357a596d56794c6e4a314c773d3d"

    private var secondaryUrl: String = "6148523063484d364c7939705a43357a596d56794c6e4a314c33427962325a706247553d"

    /**
     * Reassigns both URLs together. Each when is exhaustive over ServiceEndpoint, so a new enum
     * value needs a branch in both.
     */
    fun setEnvironment(mode: ServiceEndpoint) {
        baseUrl = when (mode) {
            ServiceEndpoint.CLOUD_IFT -> EncodedStrings.decode("6148523063484d364c7939705a4331705a6e517563324a6c636935796453383d")
            ServiceEndpoint.CLOUD_PSI -> EncodedStrings.decode("6148523063484d364c7939705a43317763326b7563324a6c636935796453383d")

            ServiceEndpoint.ESA_IFT -> EncodedStrings.decode("6148523063484d364c7939705a4331705a6e517563324a6c636935796453383d")
            ServiceEndpoint.ESA_PSI -> EncodedStrings.decode("6148523063484d364c7939705a43317763326b7563324a6c636935796453383d")

            ServiceEndpoint.PROM -> EncodedStrings.decode("6148523063484d364c7939705a43357a596d56794c6e4a314c773d3d")
            ServiceEndpoint.LOCAL -> EncodedStrings.decode("6148523063446f764c327876593246736147397a64446f344d4467774c773d3d")
        }
        secondaryUrl = when (mode) {
            ServiceEndpoint.CLOUD_IFT -> EncodedStrings.decode("6148523063484d364c7939705a4331705a6e517563324a6c6369357964533977636d396d6157786c")
            ServiceEndpoint.CLOUD_PSI -> EncodedStrings.decode("6148523063484d364c7939705a43317763326b7563324a6c6369357964533977636d396d6157786c")

            ServiceEndpoint.ESA_IFT -> EncodedStrings.decode("6148523063484d364c7939705a4331705a6e517563324a6c6369357964533977636d396d6157786c")
            ServiceEndpoint.ESA_PSI -> EncodedStrings.decode("6148523063484d364c7939705a43317763326b7563324a6c6369357964533977636d396d6157786c")

            ServiceEndpoint.PROM -> EncodedStrings.decode("6148523063484d364c7939705a43357a596d56794c6e4a314c33427962325a706247553d")
            ServiceEndpoint.LOCAL -> EncodedStrings.decode("6148523063446f764c327876593246736147397a64446f344d4467774c33427962325a706247553d")
        }
    }

    /**
     * Plain concatenation with no separator handling, so any slash must already be in baseUrl or
     * patch.
     */
    fun buildUrl(patch: String): String {
        return baseUrl + patch
    }

    /**
     * The launched Job is not kept, so nothing here can cancel the collector.
     */
    init {
        val appMode = ramStorageLazy.value.appMode
        setEnvironment(appMode)
        coroutineScopesLazy.value.getStateFlow().launch {
            ConfigCollectorSuspend().run()
        }
    }
}

/*
 * Keeps in-memory app state in mutable state flows and plain properties: the selected stands, the
 * published URL, settings, a token and the endpoint mode. setStands passes its value to
 * FlowEmitJob inside a coroutine launched on the shared scope, then logs without waiting for that
 * coroutine. getUrl reads the URL flow's current value and falls back to defaultUrl while that
 * value is null.
 */
package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GeneralRamStorage2(override val coroutineScopes: CoroutineScopes) : GeneralRamStorage {
    val standsFlow = MutableStateFlow<StringEnumBase>(PromType.instance)
    /**
     * standsState is the same object as standsFlow, not a read-only view of it.
     */
    private val standsState = standsFlow
    private val urlFlow = MutableStateFlow<String?>(null)
    private val urlState = urlFlow
    var defaultUrl = ""
    override var currentUrl = ""
    override var currentClientId = ""
    private val settingsFlow = MutableStateFlow(ToggleSettings(false, true, true, false))
    val tokenFlow = MutableStateFlow("")
    override var appMode: ServiceEndpoint = ServiceEndpoint.PROM
    /**
     * modeFlow is seeded once from appMode. Later assignments to appMode do not update it.
     */
    val modeFlow = MutableStateFlow(appMode)
    private val mode = modeFlow.asStateFlow()
    override var collectionJob: Job? = null
    override var loaded = false
    override var pendingJob: Job? = null
    /**
     * The ClickStream API source last set through setStands; null until the first call.
     */
    val clickStreamStandsFlow = MutableStateFlow<AbstractBase?>(null)

    fun setStands(stands: AbstractBase) {
        coroutineScopes.getSharedFlow().launch { FlowEmitJob(this@GeneralRamStorage2, stands)() }
        Logger2.logInfo("GRamStorage", "ClickStreamStands setted - $stands")
    }

    /**
     * Returns the mutable flow itself, so callers can publish a URL that getUrl then returns.
     */
    override fun getUrlFlow(): MutableStateFlow<String?> = urlState

    // Falls back to the default URL while no URL has been published
    override fun getUrl(): String = urlState.value ?: defaultUrl

    override fun getModeFlow(): StateFlow<ServiceEndpoint> = mode
}

/*
 * Keeps partner properties in memory. They can be read directly through getProperties or observed
 * through propertiesFlow. It also declares state flows for theme, colors, dependencies and
 * bindings, plus an events shared flow. updateProperties merges three fields into the stored value
 * under a monitor lock. It sets the field at once, then emits the result from a coroutine launched
 * in the shared-flow scope, so collectors may see the change after getProperties already returns
 * it.
 */
package app.di

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.HashMap

class UiRamStorageImpl(
    private val coroutineScopes: CoroutineScopes
) : UiRamStorage {

    /**
     * Used both as a JVM monitor by synchronized and as a coroutine lock by withLock; the two
     * locks are independent, so holding one does not exclude holders of the other.
     */
    private val mutex = Mutex()
    /**
     * Written only inside synchronized(mutex) in updateProperties.
     */
    @Volatile
    private var properties: PartnerProperty = PartnerProperty()
    /**
     * Starts with the same default PartnerProperty instance as the field.
     */
    private val _propertiesFlow = MutableStateFlow(properties)

    internal val propertiesFlow: StateFlow<PartnerProperty> = _propertiesFlow

    override fun getProperties(): PartnerProperty = synchronized(mutex) {
        properties
    }

    override fun updateProperties(properties: PartnerProperty) {
        synchronized(mutex) {
            Logger2.logDebug("UIRamStorageImpl", "raw - $properties")
            // Only the profile URL, name and preferences are taken from the argument; every other
            // field keeps its stored value.
            val updated = this.properties.copy(
                partnerProfileUrl = properties.partnerProfileUrl,
                partnerName = properties.partnerName,
                preferences = properties.preferences
            )
            this.properties = updated
            // Emission runs in its own coroutine, so updateProperties never suspends; withLock
            // keeps emits from overlapping updates from running at the same time.
            coroutineScopes.getSharedFlow().launch {
                mutex.withLock {
                    _propertiesFlow.emit(updated)
                }
            }
        }
    }

    private val themeMutex = Mutex()
    /**
     * Theme starts as AUTO until a value is set.
     */
    private val _themeFlow = MutableStateFlow(ThemeMode.AUTO)
    val themeFlow: StateFlow<ThemeMode> = _themeFlow

    private val _colorsFlow = MutableStateFlow<HashMap<String, Long>>(hashMapOf())
    val colorsFlow: StateFlow<HashMap<String, Long>> = _colorsFlow

    private val dependenciesMutex = Mutex()
    private val _dependenciesFlow = MutableStateFlow<HashMap<String, Any>>(hashMapOf())
    val dependenciesFlow: StateFlow<HashMap<String, Any>> = _dependenciesFlow

    private val bindingsMutex = Mutex()
    private val _bindingsFlow = MutableStateFlow<HashMap<String, Any>>(hashMapOf())
    val bindingsFlow: StateFlow<HashMap<String, Any>> = _bindingsFlow
    
    private val pendingMutex = Mutex()
    private val _pendingFlow = MutableStateFlow<String?>(null)
    
    /**
     * No replay and no buffer: events emitted while nobody collects are lost, and emit suspends
     * until every current collector takes the value.
     */
    private val _eventsFlow = MutableSharedFlow<Unit>()
    val eventsFlow: SharedFlow<Unit> = _eventsFlow
    
}

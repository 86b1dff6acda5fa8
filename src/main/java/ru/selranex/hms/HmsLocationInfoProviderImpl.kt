/*
 * Provides a location source that reports itself unavailable, treats start and stop as no-ops, and
 * yields a default LocationInfo from both its flow and its one-shot lookup.
 */
package ru.selranex.hms

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import android.content.Context
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider

class HmsLocationInfoProviderImpl(private val context: Context) : ILocationInfoProvider {

    /**
     * Never reassigned or updated, so collectors see only the initial default value.
     */
    private var _locationInfoFlow = MutableStateFlow(LocationInfo())
    override val locationInfoFlow: StateFlow<LocationInfo> get() = _locationInfoFlow

    override fun available(): Boolean {
        return false
    }

    override fun start(intervalMs: Long) {}

    override fun stop() {}

    override suspend fun getCurrentLocation(timeoutMs: Long): LocationInfo {
        return LocationInfo()
    }
}

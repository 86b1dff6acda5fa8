package ru.selranex.friendsonmap.domain.repository

import kotlinx.coroutines.flow.StateFlow
import ru.selranex.friendsonmap.domain.entity.LocationInfo

interface ILocationInfoProvider {
    fun available(): Boolean
    fun stop()
    fun start(intervalMs: Long)
    val locationInfoFlow: StateFlow<LocationInfo?>

    /**
     * The result is nullable, so callers must handle getting no location within timeoutMs.
     */
    suspend fun getCurrentLocation(timeoutMs: Long): LocationInfo?
}

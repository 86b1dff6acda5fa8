package ru.selranex.friendsonmap.domain.repository

import kotlinx.coroutines.flow.StateFlow
import ru.selranex.friendsonmap.domain.entity.LocationInfo

interface ILocationInfoProvider {
    fun available(): Boolean
    fun stop()
    fun start(intervalMs: Long)
    val locationInfoFlow: StateFlow<LocationInfo>

    /**
     * The result is never null: with no location within timeoutMs an empty (invalid) LocationInfo
     * is returned, so callers check isValid().
     */
    suspend fun getCurrentLocation(timeoutMs: Long): LocationInfo
}

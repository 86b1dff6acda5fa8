/*
 * Turns a location plus wake-up context into an InfoRequest, either built and returned for later
 * sending or sent at once with a success flag.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.data.api.InfoRequest
import ru.selranex.friendsonmap.domain.entity.CoreLocationInfo
import ru.selranex.friendsonmap.domain.entity.LocationInfo

/**
 * Both methods take the same arguments, and the optional ones default to null, so a caller may
 * pass only the location and the reason.
 */
interface ICasinoService {
    /**
     * Подготавливает InfoRequest без отправки
     * @return InfoRequest объект для отправки
     */
    fun prepareInfoRequest(
        locationInfo: LocationInfo,
        wakeupReason: String,
        pushedBy: String? = null,
        coreLocationInfo: CoreLocationInfo? = null,
        pushPriority: Int? = null,
    ): InfoRequest?
    suspend fun sendLocation(
        locationInfo: LocationInfo,
        wakeupReason: String,
        pushedBy: String? = null,
        coreLocationInfo: CoreLocationInfo? = null,
        pushPriority: Int? = null,
    ): Boolean // true if success

}

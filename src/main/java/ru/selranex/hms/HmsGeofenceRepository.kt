/*
 * Provides a geofence repository that reports itself unavailable and whose setup and removal calls
 * have no effect.
 */
package ru.selranex.hms

import android.content.Context
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ISettings

class HmsGeofenceRepository(
    private val context: Context,
    private val settings: ISettings
) : IGeofenceRepository {

    override fun available(): Boolean {
        return false
    }

    /**
     * Ignores both arguments, so an empty or duplicate radius list behaves the same.
     */
    override fun setupGeofence(location: LocationInfo, radiuses: List<Float>) {}

    override fun removeAllPoints() {}
}

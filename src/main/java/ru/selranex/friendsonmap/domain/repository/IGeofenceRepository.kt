/*
 * Places geofences of several radii around one location, clears all of them, and reports
 * availability.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.LocationInfo

interface IGeofenceRepository {

    fun available(): Boolean
    fun setupGeofence(location: LocationInfo, radiuses: List<Float>)
    fun removeAllPoints()

}

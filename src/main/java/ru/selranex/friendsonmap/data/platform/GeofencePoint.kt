package ru.selranex.friendsonmap.data.platform

import ru.selranex.friendsonmap.domain.entity.TransitionType

/**
 * Stores geofence info
 */
internal data class GeofencePoint(var id: String,
                                  var lat: Double,
                                  var lon: Double,
                                  var radius: Float = 150f,  // meters
                                  var expirationMs: Long = 86400_000L,  // one day
                                  var transitionType: TransitionType = TransitionType.Exit)

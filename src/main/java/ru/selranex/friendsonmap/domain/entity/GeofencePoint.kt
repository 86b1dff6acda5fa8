/*
 * Mutable geofence definition with default radius 150, one-day expiry and exit transition.
 */
package ru.selranex.friendsonmap.domain.entity

import java.util.concurrent.TimeUnit

data class GeofencePoint(
    var id: String,
    var lat: Double,
    var lon: Double,
    var radius: Float = 150f,
    var expirationMs: Long = TimeUnit.DAYS.toMillis(1),
    var transitionType: TransitionType = TransitionType.Exit,
)

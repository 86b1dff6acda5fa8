package ru.selranex.friendsonmap.domain.entity

import android.location.Location
import android.os.Build

/**
 * A location fix. The empty one (no arguments) has no coordinates and is not valid; it is sent
 * when no fix could be got. Readings the fix does not carry stay null. timestamp is the time of
 * the fix in epoch milliseconds, or the creation time for the empty one.
 */
data class LocationInfo(
    val lat: Double? = null,
    val lon: Double? = null,
    val azimuth: Float? = null,
    val speed: Float? = null,
    val accuracy: Double? = null,
    val isPrecise: Boolean? = null,
    val speedAccuracy: Float? = null,
    val altitude: Double? = null,
    val altitudeAccuracy: Float? = null,
    val timestamp: Long = System.currentTimeMillis(),
) {
    /**
     * An optional reading is copied only when the fix reports having it, so an absent one stays
     * null rather than the platform's 0. Speed and vertical accuracy need API 26, so they stay
     * null below it. timestamp is the fix's own time.
     */
    constructor(location: Location, isPrecise: Boolean) : this(
        lat = location.latitude,
        lon = location.longitude,
        azimuth = if (location.hasBearing()) location.bearing else null,
        speed = if (location.hasSpeed()) location.speed else null,
        accuracy = if (location.hasAccuracy()) location.accuracy.toDouble() else null,
        isPrecise = isPrecise,
        speedAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasSpeedAccuracy())
            location.speedAccuracyMetersPerSecond else null,
        altitude = if (location.hasAltitude()) location.altitude else null,
        altitudeAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
            location.verticalAccuracyMeters else null,
        timestamp = location.time,
    )

    /**
     * A location is valid when it has both coordinates.
     */
    fun isValid(): Boolean = lat != null && lon != null
}

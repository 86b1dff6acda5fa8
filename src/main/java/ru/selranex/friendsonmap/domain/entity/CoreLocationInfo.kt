/*
 * Holds one position: latitude, longitude, azimuth, the name of its source and its registration
 * time.
 */
package ru.selranex.friendsonmap.domain.entity

data class CoreLocationInfo(
    val lat: Double,
    val lon: Double,
    val azimuth: Float,
    val source: String,
    val registerTimestamp: Long,
)

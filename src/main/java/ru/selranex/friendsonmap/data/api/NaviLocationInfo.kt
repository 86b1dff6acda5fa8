/*
 * Holds one location reading: coordinates, azimuth, source label and registration timestamp.
 */
package ru.selranex.friendsonmap.data.api

data class NaviLocationInfo(
    val lat: Double,
    val lon: Double,
    val azimuth: Float,
    val source: String,
    val registerTimestamp: Long
)

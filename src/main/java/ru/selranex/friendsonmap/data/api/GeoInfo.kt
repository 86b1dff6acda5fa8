/*
 * Holds a location fix as coordinates plus optional heading, speed, accuracy and altitude
 * readings.
 */
package ru.selranex.friendsonmap.data.api

data class GeoInfo(
    val lat: Double,
    val lon: Double,
    val azimuth: Float?,
    val speed: Float?,
    val accuracy: Double?,
    val isPrecise: Boolean?,
    val speedAccuracy: Double? = null,
    val altitude: Double? = null,
    val altitudeAccuracy: Double? = null
)

package ru.selranex.friendsonmap.domain.entity

/**
 * The usecase that asks for geofence radii; GeofenceRadiusGenerator picks the radius list by it.
 */
enum class SourceUsecase {
    StartAppForegroundUsecase,
    ForegroundServiceLocationUsecase,
    WakeOnGeofenceUsecase,
}

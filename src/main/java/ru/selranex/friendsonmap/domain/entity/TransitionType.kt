package ru.selranex.friendsonmap.domain.entity

/**
 * Geofence transition as seen by the usecases; every platform transition other than Enter is
 * reported as Exit.
 */
enum class TransitionType {
    Enter,
    Exit,
}

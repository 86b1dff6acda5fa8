package ru.selranex.friendsonmap.domain.entity

/**
 * A command taken from a push message. ts is the time the command was issued, frequency the
 * sending interval in milliseconds (0 for the stop command), radius the geofence radius in meters
 * and envUpdateInterval the environment scan interval, null when the push has none.
 * pushPriority is replaced with the priority of the push that delivered the command.
 */
data class PushCommand(
    val ts: Long,
    val cmd: Command,
    val frequency: Long,
    val pushId: String,
    val radius: Float,
    val envUpdateInterval: Long?,
    var pushPriority: PushPriority = PushPriority.PRIORITY_UNKNOWN,
)

/*
 * Lists the commands: send location quickly or slowly, or stop sending.
 */
package ru.selranex.friendsonmap.domain.entity

enum class Command {
    StartSendLocationFast,
    StartSendLocationSlow,
    StopSendLocation,
}

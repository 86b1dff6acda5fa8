/*
 * Bundles the timestamps, location, wakeup, battery, device, navigation location and environment
 * data sent as one info request.
 */
package ru.selranex.friendsonmap.data.api

import ru.selranex.friendsonmap.domain.entity.EnvironmentInfo

data class InfoRequest(
    val registerTimestamp: Long,
    val deviceTimestamp: Long,
    val location: GeoInfo?,
    val wakeup: WakeupInfo,
    val battery: BatteryInfo,
    val device: DeviceInfo,
    val naviLocation: NaviLocationInfo?,

    val environment: EnvironmentInfo?
)

/*
 * Holds one snapshot of device model, system version and battery state as plain values.
 */
package ru.selranex.friendsonmap.data.platform

data class DeviceInfoData (
    val deviceName : String,
    val manufacturerName : String,
    val apiVersion : String,
    val batteryPercent : Float,
    val isCharging : Boolean,
    val isBatteryLow : Boolean
)

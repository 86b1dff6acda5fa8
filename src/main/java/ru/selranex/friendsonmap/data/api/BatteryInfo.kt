/*
 * Battery and power-management snapshot that CasinoService adds to every location request.
 */
package ru.selranex.friendsonmap.data.api

data class BatteryInfo(
    val level: Float,
    val lowPowerMode: Boolean,
    val state: String,
    val batteryOptimizationsApplied: Boolean,
    val appStandbyBucket: String
)

/*
 * Builds a snapshot of the device's codename, manufacturer, SDK level and battery state, querying
 * DeviceState on each call; when battery data is missing it reports full charge, not charging and
 * not low.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import android.os.Build
import ru.selranex.dgismobile.DeviceState

class DeviceInfoProvider(
    private val context: Context
) {
    fun getDeviceInfoData(): DeviceInfoData {

        val batteryStatus = DeviceState.getBatteryStatus(context)
        // Converts the percent reading to a 0..1 fraction, so 85 becomes 0.85.
        val batteryLevel = batteryStatus?.levelPercent?.div(100f) ?: 1.0f

        return DeviceInfoData(
            deviceName = android.os.Build.DEVICE,
            manufacturerName = android.os.Build.MANUFACTURER,
            apiVersion = android.os.Build.VERSION.SDK_INT.toString(),
            batteryPercent = batteryLevel,
            isCharging = batteryStatus?.isCharging ?: false,
            isBatteryLow = batteryStatus?.batteryLow ?: false
        )
    }

    companion object {
        const val TAG = "Grym/FriendsOnMap/DeviceInfo"
    }
}

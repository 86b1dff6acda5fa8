/*
 * Gathers device, battery, network, wakeup, location and environment data into an InfoRequest and
 * posts it through ICasinoApi with the user's token. sendLocation calls prepareInfoRequest first
 * and sends only when a request comes back, which needs stored user info. HTTP errors and
 * exceptions raised while posting are logged and reported as false, so callers see only success or
 * failure.
 */
package ru.selranex.friendsonmap.data.api

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import ru.selranex.friendsonmap.data.platform.DeviceInfoProvider
import ru.selranex.friendsonmap.data.platform.NetworkInfoProvider
import ru.selranex.friendsonmap.domain.entity.CoreLocationInfo
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

class CasinoService(
    private val api: ICasinoApi,
    private val userInfo: UserInfoProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val networkInfoProvider: NetworkInfoProvider,
    private val environmentInfoProvider: IEnvironmentInfoProvider,
    private val context: Context
) : ICasinoService {
    companion object {
        const val TAG = "Grym/FriendsOnMap/CasinoService"
        /**
         * This value is returned as the bucket string when the device is below Android Q or the
         * lookup throws.
         */
        const val APP_BUCKET_FAIL_RESULT: String = "-1"
    }

    private fun getAppStandbyBucket(context: Context): String {
        // appStandbyBucket exists from API 29, so older devices go straight to the fail value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val usageStatsManager = context.getSystemService("usagestats") as UsageStatsManager
                // The bucket is sent as its integer constant in text form, for example "10" for an
                // active app.
                return usageStatsManager.appStandbyBucket.toString()
            } catch (e: Exception) {
                Log.e(TAG, "on getting app standby bucket got exception: ${e.message}")
            }
        }
        return APP_BUCKET_FAIL_RESULT
    }

    private fun isBatteryOptimizationsApplied(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The result is negated because the platform reports whether the app is exempt, so true
        // here means battery optimizations still apply to the app.
        return !pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    override fun prepareInfoRequest(
        locationInfo: LocationInfo,
        wakeupReason: String,
        pushedBy: String?,
        coreLocationInfo: CoreLocationInfo?,
        pushPriority: Int?
    ): InfoRequest? {
        // This returns null before anything is built, and sendLocation turns that into false
        // without any network call.
        if (!userInfo.hasUserInfo) {
            Log.e(TAG, "Try to send location, but token is empty")
            return null
        }
        val deviceInfoData = deviceInfoProvider.getDeviceInfoData()
        val deviceInfo = DeviceInfo(
            userInfo.appInstanceId!!,
            "7.9.1.584.7",
            deviceInfoData.apiVersion,
            deviceInfoData.deviceName,
            networkInfoProvider.getNetwork()
        )

        // State collapses isCharging into just "charging" or "discharging".
        val batteryInfo = BatteryInfo(
            deviceInfoData.batteryPercent,
            deviceInfoData.isBatteryLow,
            if (deviceInfoData.isCharging) "charging" else "discharging",
            isBatteryOptimizationsApplied(context),
            getAppStandbyBucket(context)
        )
        // pushedBy and pushPriority are passed through as given, including null.
        val wakeup = WakeupInfo(wakeupReason, pushedBy, pushPriority)

        // An invalid location still produces a request, just without the geo block, and nullable
        // accuracies are widened to Double while staying null.
        val geo = if (locationInfo.isValid()) GeoInfo(
            locationInfo.lat!!,
            locationInfo.lon!!,
            locationInfo.azimuth,
            locationInfo.speed,
            locationInfo.accuracy,
            locationInfo.isPrecise,
            locationInfo.speedAccuracy?.toDouble(),
            locationInfo.altitude,
            locationInfo.altitudeAccuracy?.toDouble()
        ) else null

        // sentTimestamp is taken when the request is built, while locationTimestamp comes from the
        // fix, so the two differ by the fix's age at that moment.
        val sentTimestamp = System.currentTimeMillis()
        val locationTimestamp = locationInfo.timestamp

        // Core location fields are copied one to one, and absent input gives a null block.
        val coreInfo: NaviLocationInfo? =  if (coreLocationInfo != null) NaviLocationInfo(
                coreLocationInfo.lat,
                coreLocationInfo.lon,
                coreLocationInfo.azimuth,
                coreLocationInfo.source,
            coreLocationInfo.registerTimestamp
        ) else null

        val environment = environmentInfoProvider.environmentInfo

        return InfoRequest(
            locationTimestamp,
            sentTimestamp,
            geo,
            wakeup,
            batteryInfo,
            deviceInfo,
            coreInfo,
            environment
        )
    }

    override suspend fun sendLocation(
        locationInfo: LocationInfo,
        wakeupReason: String,
        pushedBy: String?,
        coreLocationInfo: CoreLocationInfo?,
        pushPriority: Int?
    ): Boolean {
        val sendRequest = prepareInfoRequest(locationInfo, wakeupReason, pushedBy, coreLocationInfo, pushPriority)
        if (sendRequest == null) {
            return false
        }

        try {
            // A missing user agent falls back to a fixed string.
            val userAgent = userInfo.userAgent ?: "2gis/4.0 v4-android/7.9.1.584.7"
            Log.i(TAG, "Send location to casino, wakeupInfo: ${sendRequest.wakeup}")
            // The token is force-unwrapped inside the try, so a null token ends in the catch below
            // and returns false.
            val response = api.postMyInfo(userInfo.token!!, userAgent, sendRequest)
            // Non-2xx responses are logged with their code and message, and the body is not read.
            if (!response.isSuccessful) {
                Log.e(
                    TAG, "error sending info: [code: ${response.code()}] ${response.message()}"
                )
            }
            return response.isSuccessful
        } catch (e: Exception) {
            // Any exception from posting, including one from the suspend call, is logged by
            // message only and yields false.
            Log.e(TAG, "got exception: ${e.message}")
            return false
        }
    }
}

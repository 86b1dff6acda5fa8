/*
 * Gathers Wi-Fi and cell scan results from two listeners and returns them as EnvironmentInfo,
 * throttling both scanning and collection. Its timestamps and interval live in SharedPreferences,
 * so the limits persist across process restarts. startScan saves the interval, marks the provider
 * active and starts both listeners, whose callbacks write into the shared ScanData.
 * environmentInfo reads that data, and stopScan stops the listeners and resets it. Reads and
 * writes of active and the scan data synchronize on data.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import ru.selranex.friendsonmap.domain.entity.CellScanResult
import ru.selranex.friendsonmap.domain.entity.EnvironmentInfo
import ru.selranex.friendsonmap.domain.entity.WifiScanResult
import ru.selranex.friendsonmap.domain.repository.ICellNetworksListener
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.friendsonmap.domain.repository.IWiFiNetworksListener
import ru.selranex.logging.Log

class EnvironmentInfoProvider(
    private val wifiListener: IWiFiNetworksListener,
    private val cellListener: ICellNetworksListener,
    private val prefs: SharedPreferences,
    private val context: Context
) : IEnvironmentInfoProvider {
    
    /**
     * Set only when startScan actually starts the listeners and cleared by stopScan. While it is
     * false, callbacks drop their results and environmentInfo returns null.
     */
    private var active: Boolean = false
    private var data = ScanData()

    /**
     * Each access reads prefs. An unset key gives 0, so the first comparison against the current
     * time always passes.
     */
    private val lastCollectTimestamp: Long
        get() = prefs.getLong(PREF_LAST_COLLECT_TIMESTAMP, 0L)
        
    private val lastScanTimestamp: Long
        get() = prefs.getLong(PREF_LAST_SCAN_TIMESTAMP, 0L)
        
    /**
     * Holds the clamped value saved by startScan and doubles as the minimum gap between
     * collections. It is 0 before any startScan, which means no throttling.
     */
    private val scanInterval: Long
        get() = prefs.getLong(PREF_SCAN_INTERVAL, 0L)

    private fun saveLastCollectTimestamp(timestamp: Long) {
        prefs.edit { putLong(PREF_LAST_COLLECT_TIMESTAMP, timestamp) }
    }
    
    private fun saveLastScanTimestamp(timestamp: Long) {
        prefs.edit { putLong(PREF_LAST_SCAN_TIMESTAMP, timestamp) }
    }
    
    private fun saveScanInterval(interval: Long) {
        prefs.edit { putLong(PREF_SCAN_INTERVAL, interval) }
    }

    private companion object {
        const val TAG = "Grym/FriendsOnMap/EnvironmentInfoProvider"
        /**
         * startScan raises any smaller interval to this value.
         */
        const val MIN_SCAN_TIMEOUT_MS = 30000L // 30 seconds
        
        const val PREF_LAST_COLLECT_TIMESTAMP = "pref_last_collect_timestamp"
        const val PREF_LAST_SCAN_TIMESTAMP = "pref_last_scan_timestamp"
        const val PREF_SCAN_INTERVAL = "pref_scan_interval"
    }
    
    override fun active(): Boolean = synchronized(data) {
        active
    }

    override fun available(): Boolean {
        return CheckPermissionHelper.hasAnyLocationPermissions(context)
    }

    override val environmentInfo: EnvironmentInfo? get() = synchronized(data) {
        // Returns null when location permission is missing, no scan is running, or no result has
        // arrived yet.
        if (!available() || !active || !data.isValid) return null

        val currentTimestamp = System.currentTimeMillis()
        
        // With an interval of 30000 and a last collect at T, a read at T+20000 is skipped and a
        // read at T+30000 succeeds.
        if (currentTimestamp - lastCollectTimestamp < scanInterval) {
            Log.d(TAG, "Too soon to send data. Skip")
            return null
        }

        val environmentInfo = EnvironmentInfo(
            wifiTowers = data.wifiData?.list,
            cellTowers = data.cellData?.list
        )
        
        // Remember the collect time only if any wifi or cell towers were found
        if (environmentInfo.wifiTowers != null || environmentInfo.cellTowers != null) {
            saveLastCollectTimestamp(currentTimestamp)
        }

        Log.i(TAG, "Environment info: $environmentInfo")

        return environmentInfo
    }
    
    /**
     * A null interval makes this a no-op and leaves any running scan untouched.
     */
    override fun startScan(interval: Long?) {
        if (interval == null) return
        val currentTimestamp = System.currentTimeMillis()
        val timestamp = lastScanTimestamp

        // An interval of 10000 becomes 30000, while 60000 is kept as is.
        val scanInterval = if (interval < MIN_SCAN_TIMEOUT_MS) {
            Log.e(TAG, "Scan interval = $interval ms is too small. Adjusting to $MIN_SCAN_TIMEOUT_MS")
            MIN_SCAN_TIMEOUT_MS
        } else {
            interval
        }
        Log.d(TAG, "Start scan with interval: $scanInterval ms")
        // This is saved before the elapsed check, so even a skipped call changes the collect
        // throttle used by environmentInfo.
        saveScanInterval(scanInterval)
        if (currentTimestamp - timestamp < scanInterval) {
            Log.d(TAG, "Scan interval not yet elapsed. Skip scan")
            return
        }

        synchronized(data) {
            active = true
        }
        // Recorded only when a scan really starts, so skipped calls don't push the next allowed
        // scan further out.
        saveLastScanTimestamp(currentTimestamp)

        wifiListener.start(scanInterval) { wiFiResults: WifiScanResult ->
            try {
                synchronized(data) {
                    // Returns from the lambda only, so results that arrive after stopScan are
                    // discarded.
                    if (!active) return@start
                    data.wifiData = wiFiResults
                }
            } catch (e: Exception) {
                Log.e(TAG, "wifi scan start failed", e)
            }
        }
        cellListener.start(scanInterval) { cellResult: CellScanResult ->
            try {
                synchronized(data) {
                    if (!active) return@start
                    data.cellData = cellResult
                }
            } catch (e: Exception) {
                Log.e(TAG, "cell scan start failed", e)
            }
        }
    }

    /**
     * The stored timestamps are left in place, so a startScan soon afterwards can still be skipped
     * until the interval elapses.
     */
    override fun stopScan() {
        Log.i(TAG, "Stop scan")
        wifiListener.stop()
        cellListener.stop()
        synchronized(data) {
            active = false
            data = ScanData()
        }
    }

    /**
     * Each callback overwrites its own field with the newest result.
     */
    data class ScanData(
        var wifiData: WifiScanResult? = null,
        var cellData: CellScanResult? = null
    ) {
        /**
         * Becomes valid once either kind of result has arrived.
         */
        val isValid get() = wifiData != null || cellData != null
    }
}

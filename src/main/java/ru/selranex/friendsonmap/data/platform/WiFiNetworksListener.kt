/*
 * Wraps WifiManager scanning behind IWiFiNetworksListener. start registers this object as a
 * receiver for SCAN_RESULTS_AVAILABLE_ACTION, triggers one scan and launches a coroutine that
 * calls startScan again every max(interval, 30 s). Each result broadcast reads scanResults,
 * converts them into a WifiScanResult with wall-clock timestamps and hands it to the callback
 * stored by start. stop cancels the loop and unregisters the receiver. The job and listener fields
 * are the state shared by start, stop and onReceive.
 */
package ru.selranex.friendsonmap.data.platform

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.selranex.friendsonmap.domain.entity.WiFiData
import ru.selranex.friendsonmap.domain.entity.WifiScanResult
import ru.selranex.friendsonmap.domain.repository.IWiFiNetworksListener

class WiFiNetworksListener(private val context: Context) : BroadcastReceiver(), IWiFiNetworksListener {

    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private var job: Job? = null
    /**
     * Starts as a no-op. start replaces it with the caller's callback even when the permission
     * check then fails.
     */
    private var listener: (WifiScanResult) -> Unit = {}

    private fun makeWiFiScanResult(scanResult: List<ScanResult>): WifiScanResult {
        val wifiData = mutableListOf<WiFiData>()
        scanResult.forEach { sr ->
            // scan result timestamp из микросекунд в миллисекунды!
            val sinceBoot = SystemClock.elapsedRealtime()
            // ScanResult.timestamp counts microseconds since boot, and dividing by 1000 gives
            // milliseconds on the elapsedRealtime clock.
            val tsSinceBoot = sr.timestamp / 1000
            Log.d(TAG, "wifi: ts:${System.currentTimeMillis()} ${if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) sr.wifiSsid else sr.SSID} ${sr.BSSID} ${sr.level} sr.time: $tsSinceBoot, sinceBoot: ${sinceBoot}, diff ${sinceBoot - tsSinceBoot}")
            wifiData.add(
                    WiFiData(
                            sr.BSSID,
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "${sr.wifiSsid}".trim('"') else sr.SSID,
                            sr.level,
                            System.currentTimeMillis() - (sinceBoot - sr.timestamp / 1000)
                    )
            )
        }
        // The whole batch is stamped with the current wall-clock time.
        return WifiScanResult(System.currentTimeMillis(), wifiData)
    }

    fun available(): Boolean {
        return CheckPermissionHelper.hasAnyLocationPermissions(context)
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null scanResults list produces no callback.
        wifiManager.scanResults?.let { scanResult -> listener(makeWiFiScanResult(scanResult)) }
    }

    override fun start(interval: Long, callback: (WifiScanResult) -> Unit) {
        // Calling start again stops the running loop and unregisters the receiver before
        // re-registering.
        if (this.job?.isActive == true) {
            this.stop() // stop the previous scan before starting again
        }

        this.listener = callback

        if (!available()) {
            Log.e(TAG, "Don't have location permission")
            return
        }

        Log.d(TAG, "Start scan with interval: $interval ms")

        try {
            // Registration happens before the first scan, so that scan's results reach onReceive.
            context.registerReceiver(this, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))

            wifiManager.startScan()
            this.job = CoroutineScope(Dispatchers.Default).launch {
                while (true) {
                    // Intervals below SCAN_TIMEOUT_MS are raised. For example, 10000 becomes
                    // 30000, while 60000 is kept.
                    delay(kotlin.math.max(interval, SCAN_TIMEOUT_MS))
                    @Suppress("DEPRECATION")
                    wifiManager.startScan() // параметров нет, если что
                }
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Can't register scan receiver: $exception")
        }
    }

    override fun stop() {
        try {
            // After cancel, isActive is false, so a second stop call neither cancels nor
            // unregisters again.
            if (this.job?.isActive == true) {
                this.job?.cancel()
                context.unregisterReceiver(this)
            }
        } catch (exception: Exception) {
            Log.w(TAG, "Can't unregister scan receiver: $exception")
        }
    }

    companion object {
        // как часто мы кличем сканирование ...
        private const val SCAN_TIMEOUT_MS = 30000L
        private const val TAG = "Grym/FriendsOnMap/WiFiNetworkListener"
    }
}

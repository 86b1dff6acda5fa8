package ru.selranex.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal
import java.time.Duration

/** The core's BLE scan cycle reports named, connectable devices once per scan window. */
@RunWith(RobolectricTestRunner::class)
class BleDataProviderTest {
    @Test fun scanCycleReportsDevicesToTheCore() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(GrymMobileActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        adapter.enable()
        NativeJournal.clear()
        // The 5 is echoed as the first argument of bleDataReceived, which the journal filter below
        // matches on.
        val provider = BleDataProvider(5)
        // The later waits of 3 000 ms and then 13 000 ms are measured against these arguments, so
        // changing them means resizing those waits.
        provider.start(0, 10_000, 3_000)
        // Starting the scan is posted to the main looper, so the scan callback exists only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // single() fails if start registered no scan callback, or more than one.
        val callback = scanner.scanCallbacks.single()
        fun result(address: String, name: String?, connectable: Boolean): ScanResult {
            val device = ShadowBluetoothDevice.newInstance(address)
            shadowOf(device).setName(name)
            // Event type 1 sets the connectable bit and 0 clears it; a tx power of 127 means the
            // advert carried none.
            return ScanResult(device, if (connectable) 1 else 0, 1, 1, 0, 127, -60, 0, null, 0L)
        }
        callback.onScanResult(1, result("00:11:22:33:44:55", "Tag", true))
        callback.onScanResult(1, result("00:11:22:33:44:56", " ", true))        // no name
        callback.onScanResult(1, result("00:11:22:33:44:57", "Beacon", false))  // not connectable
        // Idling through a whole window is what makes the provider report what it collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        val sent = NativeJournal.calls().filter { it.startsWith("BleDataProvider.bleDataReceived(5, ") }
        assertEquals(1, sent.size)
        val json = JSONObject(sent[0].removePrefix("BleDataProvider.bleDataReceived(5, ").removeSuffix(")"))
        val signals = json.getJSONArray("signals")
        assertEquals(1, signals.length())
        assertEquals("Tag", signals.getJSONObject(0).getString("device_name"))
        assertTrue(signals.getJSONObject(0).isNull("tx_power_level"))   // 127: the advert carried none
        assertTrue(json.isNull("scanner").not())

        // an empty window sends nothing; stop ends the cycle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13_000))
        provider.stop()
        // After stop, a minute of idling must bring no further report, and the scan callback must
        // be unregistered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60_000))
        assertEquals(1, NativeJournal.calls().count { it.startsWith("BleDataProvider.bleDataReceived") })
        assertTrue(scanner.scanCallbacks.isEmpty())
    }
}

/*
 * Runs repeating Bluetooth LE scan windows on the main looper and hands each window's results to
 * native code as one JSON string. start() stops any running cycle, stores the scan mode, interval
 * and duration, and gets the adapter through the activity's BluetoothManager before posting the
 * start runnable. The start runnable begins a scan and schedules the stop runnable after the
 * duration. The stop runnable ends the scan, sends a package if any devices were buffered, and
 * schedules the next start after the interval. The scan callback fills a concurrent map keyed by
 * device address that both runnables share, and stop() cancels both pending runnables and empties
 * that map.
 */
package ru.selranex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;

public class BleDataProvider {

  private static final String TAG = "Grym/BleDataProvider";
  private static final int REQUEST_ENABLE_BLUETOOTH_CODE = 11;

  /**
   * Passed back unchanged to bleDataReceived with every package.
   */
  private volatile long nativePtr_ = 0;

  private BluetoothAdapter bluetoothAdapter_;
  private BluetoothLeScanner bluetoothLeScanner_;
  private final String scannerId_;
  private final String sessionId_;

  /**
   * Keyed by device address, so within one window a later result for a device replaces the earlier
   * one.
   */
  private final ConcurrentHashMap<String, JSONObject> scanBuffer = new ConcurrentHashMap<>();
  private final Handler scanHandler = new Handler(Looper.getMainLooper());

  /**
   * These defaults apply only until start() overwrites all three.
   */
  private int scanMode_ = ScanSettings.SCAN_MODE_BALANCED;
  private long scanIntervalMs_ = 10_000;
  private long scanDurationMs_ = 3_000;

  public BleDataProvider(long nativePtr) {
    nativePtr_ = nativePtr;

    // Fixed for the lifetime of this instance and sent as session_id in every package.
    sessionId_ = UUID.randomUUID().toString();
    // Joins manufacturer and model, the Android release and the build ID with semicolons, and is
    // sent as scanner.id.
    scannerId_ = Build.MANUFACTURER + " " + Build.MODEL + ";" + "Android " + Build.VERSION.RELEASE + ";" + Build.ID;
  }

  public void cppDestroyed() {
  }

  private final Runnable scanStartRunnable = new Runnable() {
    @Override
    public void run() {
      // Posting the stop runnable keeps the cycle alive, because that runnable always schedules
      // another start after the interval.
      if (!isBluetoothAdapterEnabled()) {
        scanHandler.post(scanStopRunnable);
        return;
      }
      bluetoothLeScanner_ = bluetoothAdapter_.getBluetoothLeScanner();
      // Returning here schedules nothing further, so scanning halts until start() is called again.
      if (bluetoothLeScanner_ == null) {
        Log.e(TAG, "Scanner is null");
        return;
      }

      final ScanSettings settings = new ScanSettings.Builder()
              .setScanMode(scanMode_)
              .build();

      // Cleared first so a package holds only devices seen in this window.
      scanBuffer.clear();
      // A null filter list means every advertisement reaches scanCallback.
      bluetoothLeScanner_.startScan(null, settings, scanCallback);
      Log.d(TAG, "Scan started (duration " + scanDurationMs_ + " ms)");

      // The interval is counted from the end of a scan, so with the defaults a scan begins every
      // 13 000 ms (3 000 + 10 000).
      scanHandler.postDelayed(scanStopRunnable, scanDurationMs_);
    }
  };

  private final Runnable scanStopRunnable = new Runnable() {
    @Override
    public void run() {
      if (bluetoothLeScanner_ != null) {
        // Errors from stopScan are logged and swallowed so the rescheduling at the end still runs.
        if (isBluetoothAdapterEnabled()) {
          try {
            bluetoothLeScanner_.stopScan(scanCallback);
          } catch (Throwable e) {
            Log.e(TAG, "Exception while stopping BluetoothLeScanner: " + e, e);
          }
        }
        Log.d(TAG, "Scan stopped");

        // A window with no qualifying devices sends nothing to native code.
        if (!scanBuffer.isEmpty()) {
          try {
            final JSONObject statePackage = new JSONObject();
            statePackage.put("session_id", sessionId_);
            statePackage.put("reference_time", System.currentTimeMillis());

            final JSONObject jsonScanner = new JSONObject();
            jsonScanner.put("id", scannerId_);
            statePackage.put("scanner", jsonScanner);

            final JSONArray signals = new JSONArray();
            for (JSONObject sample : scanBuffer.values()) {
              signals.put(sample);
            }
            statePackage.put("signals", signals);

            bleDataReceived(nativePtr_, statePackage.toString());
            Log.d(TAG, "Package with " + signals.length() + " device(s) created");
          } catch (JSONException e) {
            Log.e(TAG, "Error building JSON package", e);
          }

          // Cleared even when building the JSON failed, so a failed window's samples are dropped.
          scanBuffer.clear();
        }
      }
      // Runs on every path, including when no scanner was ever obtained.
      scanHandler.postDelayed(scanStartRunnable, scanIntervalMs_);
    }
  };

  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      try {
        // Below API 26 the connectable check is skipped, and is_connectable is reported as false.
        boolean isRealOs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (isRealOs && !result.isConnectable()) return;

        BluetoothDevice device = result.getDevice();
        String deviceName = device.getName();
        // Devices with a null name or a name of only whitespace are ignored.
        if (deviceName == null || deviceName.trim().isEmpty()) return;

        JSONObject obj = new JSONObject();
        String deviceId = device.getAddress();
        obj.put("device_id", deviceId);
        obj.put("device_name", deviceName);
        obj.put("rssi", result.getRssi());
        obj.put("timestamp", System.currentTimeMillis());
        obj.put("is_connectable", isRealOs && result.isConnectable());

        final int txPower = result.getTxPower();
        // TX_POWER_NOT_PRESENT means the advertisement carried no TX power, so JSON null is sent
        // instead.
        if (txPower != ScanResult.TX_POWER_NOT_PRESENT) {
          obj.put("tx_power_level", txPower);
        } else {
          obj.put("tx_power_level", JSONObject.NULL);
        }

        // Sends only the first company identifier, as a decimal string. SparseArray keys are
        // sorted, so this is the smallest one, and the data bytes are not included.
        if (result.getScanRecord() != null && result.getScanRecord().getManufacturerSpecificData() != null && result.getScanRecord().getManufacturerSpecificData().size() > 0) {
          obj.put("manufacturer_data", String.valueOf(result.getScanRecord().getManufacturerSpecificData().keyAt(0)));
        }

        scanBuffer.put(deviceId, obj);
      } catch (JSONException e) {
        Log.e(TAG, "Error in scan result", e);
      }
    }
  };

  public boolean isBluetoothAdapterEnabled() {
    if (bluetoothAdapter_ == null) {
      Log.w(TAG, "Bluetooth not available");
      return false;
    } else if (!bluetoothAdapter_.isEnabled()) {
      Log.i(TAG, "Bluetooth disabled");
      return false;
    }
    return true;
  }

  public void start(int scanMode, long scanIntervalMs, long scanDurationMs) {
    // Stopping first means repeated start() calls never leave two cycles posted.
    stop();

    scanMode_ = scanMode;
    scanIntervalMs_ = scanIntervalMs;
    scanDurationMs_ = scanDurationMs;

    // If this fails, the new settings are already stored but no scan is scheduled.
    Context activity = GrymMobileActivity.getInstance();
    if (activity == null) {
      Log.e(TAG, "Failed to start scanning: null activity instance!");
      return;
    }

    BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      Log.e(TAG, "Failed to start scanning: BluetoothManager is null!");
      return;
    }
    // The adapter may be null; the start runnable then treats Bluetooth as unavailable.
    bluetoothAdapter_ = bluetoothManager.getAdapter();

    Log.i(TAG, "Start scheduled scanning: interval = " + scanIntervalMs_ + "ms, " +
            "duration = " + scanDurationMs_ + "ms");

    scanHandler.post(scanStartRunnable);
  }

  public void stop() {
    if (bluetoothLeScanner_ != null) {
      if (isBluetoothAdapterEnabled()) {
        try {
          bluetoothLeScanner_.stopScan(scanCallback);
        } catch (Throwable e) {
          Log.e(TAG, "Exception while stopping BluetoothLeScanner: " + e, e);
        }
      }
    }

    // Removing both runnables is what ends the cycle, since each one posts the other.
    scanHandler.removeCallbacks(scanStartRunnable);
    scanHandler.removeCallbacks(scanStopRunnable);

    // Samples from an interrupted window are discarded, not sent.
    scanBuffer.clear();

    Log.i(TAG, "Scanning stopped");
  }

  public native void bleDataReceived(long nativePtr, String data);
}

package ru.selranex.dgismobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.List;

import ru.selranex.logging.Log;

/**
 * Device state checks: network, battery, memory, storage and running services.
 */
public final class DeviceState {
    private static final String TAG = "Grym/DeviceState";

    /**
     * Non-null after a successful registration, which stops a second one; nothing here ever
     * unregisters it.
     */
    private static ConnectivityManager.NetworkCallback sNetworkCallback = null;

    private DeviceState() {
        // private-constructor to prevent instantiation
    }

    /**
     * Battery charge and charging state, from the sticky ACTION_BATTERY_CHANGED broadcast.
     */
    public static final class BatteryStatus {
        /**
         * Percent from the broadcast's level and scale, 0..100.
         */
        public final int levelPercent;
        public final boolean isCharging;
        /**
         * Always false before API 28, where the extra does not exist.
         */
        public final boolean batteryLow;

        public BatteryStatus(int levelPercent, boolean isCharging, boolean batteryLow) {
            this.levelPercent = levelPercent;
            this.isCharging = isCharging;
            this.batteryLow = batteryLow;
        }
    }

    /**
     * @return null when the battery state is unknown
     */
    public static BatteryStatus getBatteryStatus(Context context) {
        try {
            // A null receiver only reads the last sticky broadcast, so nothing stays registered.
            Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null)
                return null;
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // -1 marks a missing extra. A zero scale is also rejected because it would divide by
            // zero below.
            if (level < 0 || scale <= 0)
                return null;
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging too.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // Before API 28 the low flag is always false, so callers cannot rely on it there.
            boolean low = Build.VERSION.SDK_INT >= 28
                    ? battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)
                    : false;
            // Example: level 150 of scale 200 gives 75. Integer division rounds down, so 199 of
            // 200 gives 99.
            return new BatteryStatus(level * 100 / scale, charging, low);
        } catch (Throwable e) {
            Log.e(TAG, "getBatteryStatus exception: ", e);
            return null;
        }
    }

    /**
     * True when the device is charging or its charge is at least thresholdPercent.
     */
    public static boolean hasPower(Context context, long thresholdPercent) {
        BatteryStatus status = getBatteryStatus(context);
        // An unknown battery state does not block work; it counts as having power.
        if (status == null)
            return true;
        // Example: 30% and not charging passes a threshold of 30 but not one of 31.
        return status.isCharging || status.levelPercent >= thresholdPercent;
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = connectivity(context);
        // A missing manager and no active network both read as offline below.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAnyInternetConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True for a connected network that is not a mobile one (Wi-Fi, Ethernet, ...).
     */
    public static boolean isBroadInternetConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        if (info == null || !info.isConnected())
            return false;
        int type = info.getType();
        // WiMAX counts as broad here, though getActiveNetworkFamilyTypeName reports it as "other".
        return type == ConnectivityManager.TYPE_WIFI
                || type == ConnectivityManager.TYPE_ETHERNET
                || type == ConnectivityManager.TYPE_WIMAX;
    }

    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager cm = connectivity(context);
        // A missing manager reads as not metered.
        return cm != null && cm.isActiveNetworkMetered();
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Roaming is reported only on a connected network.
        return info != null && info.isConnected() && info.isRoaming();
    }

    /**
     * "none", "wifi", "ethernet", "2g", "3g", "4g", "5g", "mobile" or "other".
     */
    public static String getActiveNetworkFamilyTypeName(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        if (info == null || !info.isConnected())
            return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by generation. Any subtype not listed, unknown
                // included, gives "mobile".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is reported as 4g.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    default:
                        return "mobile";
                }
            // Every other transport (VPN, Bluetooth, WiMAX) gives "other".
            default:
                return "other";
        }
    }

    /**
     * Keeps a default-network callback registered for the process and logs each change of the
     * connection (API 30+, where the connectivity broadcast is gone).
     */
    public static synchronized void trackInternetConnection(Context context) {
        // Registers at most once per process. Below API 24 nothing is tracked, since
        // registerDefaultNetworkCallback is missing there.
        if (sNetworkCallback != null || Build.VERSION.SDK_INT < 24)
            return;
        try {
            ConnectivityManager cm = connectivity(context);
            if (cm == null)
                return;
            // The field is set before registering so that a throw from the registration is undone
            // in the catch.
            sNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.i(TAG, "[Connection] network available: " + network);
                }

                @Override
                public void onLost(Network network) {
                    Log.i(TAG, "[Connection] network lost: " + network);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    // Metered is derived from the absence of NOT_METERED.
                    Log.d(TAG, "[Connection] capabilities of " + network + ": internet="
                            + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            + ", validated=" + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            + ", metered=" + !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
                }
            };
            cm.registerDefaultNetworkCallback(sNetworkCallback);
        } catch (Throwable e) {
            // Cleared so that a later call can try the registration again.
            sNetworkCallback = null;
            Log.e(TAG, "[Connection] trackInternetConnection exception: ", e);
        }
    }

    /**
     * Total RAM in bytes.
     */
    public static long getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Memory and battery load as a JSON object string.
     */
    public static String getDeviceLoadInformation(Context context) {
        // Keys are added as they are read. After a failure, the fields put so far are still
        // returned. Battery keys are absent when its state is unknown.
        JSONObject information = new JSONObject();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            information.put("totalMem", memoryInfo.totalMem);
            information.put("availMem", memoryInfo.availMem);
            information.put("lowMemory", memoryInfo.lowMemory);
            // The availMem level at which the system counts memory as low.
            information.put("memThreshold", memoryInfo.threshold);
            BatteryStatus battery = getBatteryStatus(context);
            if (battery != null) {
                information.put("batteryLevel", battery.levelPercent);
                information.put("batteryCharging", battery.isCharging);
                information.put("batteryLow", battery.batteryLow);
            }
        } catch (Throwable e) {
            Log.e(TAG, "getDeviceLoadInformation exception: ", e);
        }
        return information.toString();
    }

    /**
     * True when the free space at path is at least minPercent of the total and at least minMb
     * megabytes.
     */
    public static boolean hasEnoughDiskSpace(String path, long minPercent, long minMb) {
        // An invalid path makes StatFs throw, and nothing here catches it.
        StatFs stat = new StatFs(path);
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        // Both limits must hold. Example: 64 000 000 000 bytes total with minPercent 10 needs 6
        // 400 000 000 free. minMb 500 needs 524 288 000 bytes.
        return free >= total / 100 * minPercent && free >= minMb * 1024 * 1024;
    }

    /**
     * The system's "device storage low" state (sticky broadcast, before Android O).
     */
    public static boolean storageLow(Context context) {
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        // Only the presence of the sticky intent is checked. Its presence means the storage-low
        // state is in effect.
        return intent != null;
    }

    /**
     * Whether a service of this application with the given class is running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry. Since API 26 the system returns only this
            // app's own services.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services == null)
                return false;
            for (ActivityManager.RunningServiceInfo service : services) {
                // Matched by class name only.
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "isServiceRunning exception: ", e);
        }
        return false;
    }
}

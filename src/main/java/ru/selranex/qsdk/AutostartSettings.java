package ru.selranex.qsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import ru.selranex.logging.Log;

/**
 * Vendor screens where the user allows an application to start in the background (autostart).
 */
public final class AutostartSettings {
    private static final String TAG = "Grym/AutostartSettings";

    /**
     * The index returned by autostartSettingsIndex is a position in this array. Inserting or
     * reordering entries changes what a given index means, so add new entries at the end. Several
     * entries share a package: the first one that resolves wins.
     */
    private static final ComponentName[] AUTOSTART_SETTINGS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
            new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
    };

    private AutostartSettings() {
        // private-constructor to prevent instantiation
    }

    /**
     * @return the index of the first known autostart settings screen present on this device, or -1
     */
    public static int autostartSettingsIndex(Context context) {
        // Vendor packages differ between devices. Any failure is logged and treated the same as no
        // screen found (-1).
        try {
            PackageManager packageManager = context.getPackageManager();
            for (int idx = 0; idx < AUTOSTART_SETTINGS.length; ++idx) {
                Intent intent = new Intent().setComponent(AUTOSTART_SETTINGS[idx]);
                // A non-null resolution means this vendor activity exists on the device.
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                    return idx;
            }
        } catch (Throwable e) {
            Log.e(TAG, "autostartSettingsIndex exception: ", e);
        }
        return -1;
    }
}

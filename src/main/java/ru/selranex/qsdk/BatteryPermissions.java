/*
 * Detects whether battery optimization applies to this app and opens a settings screen where the
 * user can turn it off. requestDisableOptimization first looks for a known power-management
 * activity in the vendor system-manager package and launches the first one that matches. If none
 * matches, or the launch fails, it falls back to the standard settings intent. That fallback uses
 * the per-package ignore-optimizations request when optimization is currently on, and the general
 * optimization list otherwise. Activities are started from the application context, so every
 * intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package ru.selranex.qsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import ru.selranex.logging.Log;

public class BatteryPermissions
{
    public static String TAG = "Grym/BatteryPermissions";

    /**
     * Component names in "package/.Activity" form; their class names are compared with
     * ActivityInfo.name.
     */
    private static final String[] mHuaweiSpecificPowerActivities = {
            "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity",
            "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity"
    };
    /**
     * Application context used to launch the settings activities, which is why each intent needs
     * the new-task flag.
     */
    private Context mContext;

    public BatteryPermissions(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Fetches the system-manager package with its activities and compares only the first listed
     * activity's class name with the known names. A missing package is logged at info level, and
     * any failure yields false.
     */
    private static boolean isHuaweiOptimizerAvailable(Context context)
    {
        try
        {
            final PackageInfo sysmgr =
                    context.getPackageManager().getPackageInfo("com.huawei.systemmanager",
                            PackageManager.GET_ACTIVITIES);
            if (sysmgr != null && sysmgr.activities != null)
            {
                Log.d(TAG, "Huawei sysmanager activities list:");
                if (sysmgr.activities.length > 0)
                {
                    final ActivityInfo activity = sysmgr.activities[0];
                    if (activity != null && activity.name != null)
                    {
                        Log.d(TAG, "Activity name: " + activity.name);
                        for (String huaweiActivityName : mHuaweiSpecificPowerActivities)
                        {
                            // unflattenFromString expands the short form, so "pkg/.a.B" yields the
                            // class "pkg.a.B", while a full class name after the slash, as in the
                            // last entry, is kept as written.
                            if (activity.name.equals(ComponentName.unflattenFromString(huaweiActivityName).getClassName()))
                            {
                                Log.i(TAG, "Huawei battery optimizer available: " + activity.name);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
            Log.i(TAG, "Huawei battery optimizer is not available");
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "Something went wrong while trying to find Huawei Battery optimizer", thr);
        }
        return false;
    }

    /**
     * Check if battery optimization settings exist in device.
     *
     * @return always true
     */
    public static boolean isOptimizerAvailable(Context context)
    {
        isHuaweiOptimizerAvailable(context);
        return true;
    }

    /**
     * Check if battery optimization is applied to this application.
     *
     * @return true if it's enabled, false if disabled
     */
    public static boolean isOptimizerEnabled(Context context)
    {
        // The result comes from PowerManager: optimization counts as on unless the package is on
        // the system's ignore list. A failed query is logged and reported as false, meaning off.
        if (isOptimizerAvailable(context))
        {
            PowerManager pm;
            try
            {
                pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                return !pm.isIgnoringBatteryOptimizations(context.getPackageName());
            }
            catch (Throwable thr)
            {
                Log.w(TAG, "Failed to check  battery optimizer status: ", thr);
            }
        }
        return false;
    }

    /**
     * Builds one settings intent from the current optimization state and starts it. It returns
     * true once startActivity returns, and false if anything throws, such as no activity handling
     * the intent.
     */
    private boolean requestCommonOptimizationDisabler()
    {
        try
        {
            Log.i(TAG, "Disabling battery optimizer for Android");
            String packageName;
            Intent intent = new Intent();
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // also clears any existing task of the target before it starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (isOptimizerEnabled(mContext))
            {
                packageName = mContext.getPackageName();
                // The per-app prompt needs the package as a data URI of the form "package:"
                // followed by the package name; when optimization is already off, the general list
                // is opened instead.
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                Log.i(TAG, "Disabling battery optimizer for package: " + packageName);
            }
            else
            {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            }
            mContext.startActivity(intent);
            return true;
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "Exception opening Android optimizer settings: ", thr);
        }
        return false;
    }

    /**
     * Scans every activity of the system-manager package in the order the package manager lists
     * them, and launches the first that matches a known name as an explicit component. It returns
     * false when the package is absent, when nothing matches, or when the launch throws.
     */
    private boolean requestHuaweiOptimizationDisabler()
    {
        try
        {
            // Without flags this lookup throws NameNotFoundException when the package is absent,
            // which lands in the info-level catch below.
            if (mContext.getPackageManager().getPackageInfo("com.huawei.systemmanager", 0) != null)
            {
                PackageInfo sysmgr =
                        mContext.getPackageManager().getPackageInfo("com.huawei.systemmanager",
                                PackageManager.GET_ACTIVITIES);
                if (sysmgr != null && sysmgr.activities != null)
                {
                    for (ActivityInfo activity : sysmgr.activities)
                    {
                        if (activity != null && activity.name != null)
                        {
                            for (String huaweiActivityName : mHuaweiSpecificPowerActivities)
                            {
                                if (activity.name.equals(ComponentName.unflattenFromString(huaweiActivityName).getClassName()))
                                {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // The component uses the full class name reported by the
                                    // package manager, not the short form from the array.
                                    intent.setComponent(new ComponentName("com.huawei.systemmanager", activity.name));
                                    mContext.startActivity(intent);
                                    Log.i(TAG, "Disabling battery optimizer for Huawei phone with: " + activity.name);
                                    return true;
                                }
                            }
                        }
                    }
                    // Falls through to false, so the caller moves on to the standard settings
                    // intent.
                    Log.i(TAG, "There were no known Huawei power activities.");
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.i(TAG, "Huawei battery optimizer is not available", e);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "Exception opening Huawei Battery optimizer settings: ", e);
        }
        return false;
    }

    /**
     * This method opens a settings activity where user can turn off battery optimization.
     */
    public boolean requestDisableOptimization()
    {
        // Tries the vendor screen first, then the standard one; true means a settings activity was
        // started, not that optimization was turned off.
        Log.i(TAG, "Disable battery optimization is requested");
        if (requestHuaweiOptimizationDisabler())
            return true;
        if (requestCommonOptimizationDisabler())
            return true;
        return false;
    }
}

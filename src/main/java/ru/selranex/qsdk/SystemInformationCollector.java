/*
 * Gathers device facts for diagnostics and feature checks: CPU core count and frequencies from
 * sysfs, RAM size and the low-RAM flag from ActivityManager, storage from StatFs, battery charge,
 * the presence of Google Play Services and of the com.android.vending package, and whether
 * settings files of an older app exist. Most methods catch Throwable, log it and return a neutral
 * value such as 0, false or a fixed string instead of throwing. getHardwareInfoText combines the
 * CPU and RAM helpers into one summary line. The two package checks keep their answers in static
 * volatile fields, and the older-app check stores its answer in SharedPreferences, so later calls
 * can skip the lookup.
 */
package ru.selranex.qsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import ru.selranex.logging.Log;

public class SystemInformationCollector {
    private static final String TAG = "Grym/SysInfoCollector";
    /**
     * Last GMS version code found by gmsPackageVersionCode; null until the first call, then 0
     * after any failure or when the API is reported unusable.
     */
    private static volatile Long mGMSVersion;
    /**
     * Set by the first isGooglePlayInstalled call, including to false on errors, and then returned
     * for the rest of the process.
     */
    private static volatile Boolean mGooglePlayInstalled;

    /**
     * Probes cores 0 to coreCount-1 and keeps the highest cpuinfo_max_freq, so with per-core
     * values 1804800 and 2841600 the result is 2841600; cores whose file can't be read count as 0,
     * and coreCount <= 0 returns 0.
     */
    public static int cpuBestMaxFrequencyKHz(int coreCount) {
        int frequency = 0;
        for (int i = 0; i < coreCount; ++i) {
            int coreFrequency = cpuMaxFrequencyKHz(i);
            if (coreFrequency > frequency)
                frequency = coreFrequency;
        }
        return frequency;
    }

    /**
     * Counts entries named cpu followed by digits (cpu0, cpu1, ...), which leaves out siblings
     * such as cpufreq or cpuidle. It returns 1 when nothing matches and 0 when listing fails,
     * including when listFiles returns null and the length access throws.
     */
    public static int cpuCoreCount() {
        try {
            File devicesCPUFolder = new File("/sys/devices/system/cpu/");
            final Pattern CPU_FOLDER_NAME_PATTERN = Pattern.compile("cpu[0-9]+");
            File[] cpuFiles = devicesCPUFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return CPU_FOLDER_NAME_PATTERN.matcher(pathname.getName()).matches();
                }
            });
            if (cpuFiles.length > 0)
                return cpuFiles.length;
            Log.e(TAG, "Did not find any /sys/devices/system/cpu/cpu* files.");
            return 1;
        } catch (Throwable e) {
            Log.e(TAG, "cpuCoreCount exception: ", e);
            return 0;
        }
    }

    public static int cpuCurrentFrequencyKHz(int coreNumber) {
        return cpuFrequencyKHz(coreNumber, "scaling_cur_freq");
    }

    /**
     * Reads the first line of a per-core cpufreq file and parses it as kHz. A missing file quietly
     * yields 0. Any other failure also yields 0 but is logged, such as an empty file making
     * readLine return null, which trim then throws on, or non-numeric text.
     */
    private static int cpuFrequencyKHz(int coreNumber, String frequencyFile) {
        try {
            File cpuFile = new File("/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/" + frequencyFile);
            InputStream cpuFileStream = new FileInputStream(cpuFile);
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(cpuFileStream));
                try {
                    line = reader.readLine();
                    line = line.trim();
                } finally {
                    reader.close();
                }
            } finally {
                cpuFileStream.close();
            }
            return Integer.parseInt(line);
        } catch (FileNotFoundException t) {
            return 0;
        } catch (Throwable t) {
            Log.e(TAG, "cpuFrequency exception: " + t);
            return 0;
        }
    }

    public static int cpuMaxFrequencyKHz(int coreNumber) {
        return cpuFrequencyKHz(coreNumber, "cpuinfo_max_freq");
    }

    /**
     * Never returns null: an absent option and one given without '=' both give an empty string.
     */
    public static String developerTag(Context context) {
        String tag = V4options.value(context, "--pushtag");
        if (tag != null && !tag.isEmpty()) {
            Log.d(TAG, "Found developer tag set via --pushtag: \"" + tag + "\"");
            return tag;
        }
        return "";
    }

    public static long getBatteryCapacity(Context context) {
        // Local copy of the charge-counter property id passed to getLongProperty. The result is
        // divided by 1000 with integer division, so 3,000,000 becomes 3000.
        final int BATTERY_PROPERTY_CHARGE_COUNTER = 1;
        try {
            final BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Скорее всего, возвращает в микроамперах.
            long mAh = batteryManager.getLongProperty(BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
            return mAh;
        } catch (Throwable t) {
            Log.e(TAG, "getBatteryCapacity: exception: ", t);
            return 0;
        }
    }

    /**
     * Builds one line such as "CPU: 8 X 2841 MHz, RAM: 7680 Mb (8 GB), low RAM: NO". When
     * cpuCoreCount fails and returns 0, core 0 is still probed, so a frequency can appear next to
     * a count of 0.
     */
    public static String getHardwareInfoText(Context context) {
        int n = cpuCoreCount();
        int f = 0;
        if (n > 0)
            f = cpuBestMaxFrequencyKHz(n);
        else {
            f = cpuBestMaxFrequencyKHz(1);
        }

        long ramBytes = getMemorySizeBytes(context);
        // Whole MiB by integer division, followed by the rounded bucket; 7680 MiB is 7.5 GiB and
        // falls in the "8 GB" bucket.
        String ramText = "RAM: " + ramBytes / (1024*1024) + " Mb (" + getMemorySizeRoundedGb(ramBytes) + ")";

        String lowRam = "low RAM: " + (isLowRamDevice(context) ? "YES" : "NO");

        // f is in kHz, and integer division truncates, so 2841600 becomes 2841 MHz.
        String text = "CPU: " + n + " X " + f / 1000 + " MHz, " + ramText + ", " + lowRam;
        return text;
    }

    public static long getMemorySizeBytes(Context context) {
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // From API 34 the advertisedMem field is reported instead of totalMem, and the two can
            // differ, so the same device can report different sizes across releases.
            if (Build.VERSION.SDK_INT >= 34) {
                Log.d(TAG, "getMemorySizeBytes: " + memInfo.advertisedMem);
                return memInfo.advertisedMem;
            }
            Log.d(TAG, "getMemorySizeBytes: " + memInfo.totalMem);
            return memInfo.totalMem;
        } catch (Throwable t) {
            Log.e(TAG, "getMemorySizeBytes exception: ", t);
            return 0;
        }
    }

    public static String getMemorySizeRoundedGb(Context context) {
        return getMemorySizeRoundedGb(getMemorySizeBytes(context));
    }

    /**
     * Maps a byte count to the smallest bucket that holds it: 512 MB, 1 GB, 1.5 GB, then whole
     * steps from 2 to 32 GB. For example, 3 GiB plus one byte fails the 3 GiB check and returns "4
     * GB". A zero or negative input, which getMemorySizeBytes returns on failure, gives "unknown".
     */
    public static String getMemorySizeRoundedGb(long ramBytes) {
        try {
            if (ramBytes <= 0)
                return "unknown";

            if (ramBytes <= 512L*1024*1024)
                return "512 MB";
            if (ramBytes <= 1024L*1024*1024)
                return "1 GB";
            if (ramBytes <= 1536L*1024*1024)
                return "1.5 GB";

            // multiplier is a long, so the product is computed in long arithmetic and stays exact
            // up to 32 GiB instead of overflowing int.
            for (long multiplier = 2; multiplier <= 32; ++multiplier) {
                if (ramBytes <= multiplier * 1024*1024*1024)
                    return multiplier + " GB";
            }
            return "Over 32 GB";
        } catch (Throwable t) {
            Log.e(TAG, "getMemorySizeRoundedGb exception: ", t);
            return "exception";
        }
    }

    /**
     * Adds free bytes on the system root partition and on external storage. If either StatFs
     * throws, the result is 0 rather than a partial sum.
     */
    public static long getStorageAvailableSize() {
        try {
            StatFs iRoot = new StatFs(Environment.getRootDirectory().getPath());
            StatFs eRoot = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

            return iRoot.getAvailableBytes() + eRoot.getAvailableBytes();
        } catch (Throwable t) {
            Log.e(TAG, "getStorageAvailableSize: exception: ", t);
            return 0;
        }
    }

    /**
     * Same two volumes as getStorageAvailableSize, summing total capacity; any failure yields 0.
     */
    public static long getStorageTotalSize() {
        try {
            StatFs iRoot = new StatFs(Environment.getRootDirectory().getAbsolutePath());
            StatFs eRoot = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return iRoot.getTotalBytes() + eRoot.getTotalBytes();
        } catch (Throwable t) {
            Log.e(TAG, "getStorageTotalSize: exception: ", t);
            return 0;
        }
    }

    public static long gmsPackageVersionCode(Context context, boolean useCache) {
        try {
            // Any stored value counts as a cache hit, including 0 left by a failed lookup, so with
            // useCache true a failure is not retried. With useCache false the package manager is
            // always asked and the cache is overwritten.
            if (useCache && mGMSVersion != null)
                return mGMSVersion;

            String gmsName = "com.google.android.gms";
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(gmsName, 0);
            if (packageInfo == null) {
                Log.i(TAG, "gmsPackageVersionCode: getPackageInfo returned null!");
                mGMSVersion = new Long(0);
                return 0;
            }
            long code;
            // getLongVersionCode exists only from API 28; older releases read the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                code = packageInfo.getLongVersionCode();
            else
                code = packageInfo.versionCode;
            Log.i(TAG, "gmsPackageVersionCode: found GMS name=" + packageInfo.versionName + ", code=" + code);
            // A found package still yields 0 when ApiAvailability reports the services unusable,
            // so callers get 0 both when the package is absent and when it is unusable.
            if (!ApiAvailability.isGooglePlayServicesAvailable(context)) {
                Log.w(TAG, "gmsPackageVersionCode: Google Play Services API is not available!");
                code = 0;
                mGMSVersion = new Long(0);
            } else
                mGMSVersion = new Long(code);
            return code;
        } catch (PackageManager.NameNotFoundException nameException) {
            Log.d(TAG, "gmsPackageVersionCode: GMS is not installed.");
            mGMSVersion = new Long(0);
            return 0;
        } catch (Throwable t) {
            Log.d(TAG, "gmsPackageVersionCode error: ", t);
            mGMSVersion = new Long(0);
            return 0;
        }
    }

    /**
     * Checks for the Google Play installation as a fact.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        try {
            // There is no bypass here, unlike gmsPackageVersionCode: the first answer is kept for
            // the life of the process.
            if (mGooglePlayInstalled != null)
                return mGooglePlayInstalled;

            String googlePlayName = "com.android.vending";
            PackageManager manager = context.getPackageManager();
            // The lookup with flags 0 throws NameNotFoundException when the package is absent, and
            // the catch below turns that into false. Only after it succeeds is the activity list
            // requested.
            if (manager.getPackageInfo(googlePlayName, 0) != null) {
                // Same value as PackageManager.GET_ACTIVITIES, so that pi.activities gets filled
                // in.
                final int GET_ACTIVITIES = 0x00000001;
                PackageInfo pi = manager.getPackageInfo(googlePlayName, GET_ACTIVITIES);
                if (pi == null) {
                    Log.d(TAG, "Failed to get Google Play activity list.");
                } else {
                    if (pi.activities != null) {
                        for (int i = 0; i < pi.activities.length; i++) {
                            ActivityInfo activityInfo = pi.activities[i];
                            if (activityInfo == null || activityInfo.name == null)
                                Log.e(TAG, "Google Play: null activity info or name.");
                            else {
                                // The package counts only if it declares this activity. A package
                                // of that name without it is treated as a stub and ends in false.
                                // Null entries are logged and skipped without ending the scan.
                                if (activityInfo.name.equals("com.android.vending.AssetBrowserActivity")) {
                                    mGooglePlayInstalled = new Boolean(true);
                                    return true;
                                }
                            }
                        }
                        Log.d(TAG, "Google Play package exists but looks like a stub package.");
                    } else
                        Log.d(TAG, "There are no activities in the Google Play package.");
                }
            }
            mGooglePlayInstalled = new Boolean(false);
            return false;
        } catch (PackageManager.NameNotFoundException nameException) {
            Log.d(TAG, "Google Play is not installed.");
            mGooglePlayInstalled = new Boolean(false);
            return false;
        } catch (Throwable t) {
            Log.d(TAG, "Google Play detection error: ", t);
            mGooglePlayInstalled = new Boolean(false);
            return false;
        }
    }

    /**
     * Checks if it's a low RAM type of device.
     * @param context Context to get ActivityManager from.
     * @return True if it's low-on-RAM device, otherwise false.
     */
    public static boolean isLowRamDevice(Context context) {
        // Any failure, such as getSystemService not giving an ActivityManager, reports false, so
        // the device is treated as not low-RAM.
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return actManager.isLowRamDevice();
        }
        catch (Throwable t) {
            Log.e(TAG, "isLowRamDevice: exception: ", t);
            return false;
        }
    }

    /**
     * Get if V3 app has been installed on the device.
     */
    public static boolean v3HasBeenInstalled(Context ctx) {
        try {
            // The answer lives in a preferences file named after this class's simple name. Once
            // the key exists the filesystem is not checked again, so files created or removed
            // later don't change the result.
            SharedPreferences preferences = ctx.getSharedPreferences(SystemInformationCollector.class.getSimpleName(), Context.MODE_PRIVATE);
            if (preferences.contains("userHadV3Installed")) {
                return preferences.getBoolean("userHadV3Installed", false);
            }

            final File externalDirectory = android.os.Environment.getExternalStorageDirectory();

            class PathChecker {
                public boolean check(final File base, final String relative) {
                    if (base != null && relative != null) {
                        final String path = base.getPath() + '/' + relative;
                        final File file = new File(path);
                        if (file.exists()) {
                            Log.d(TAG, "V3 config found at: " + path);
                            return true;
                        }
                    }
                    return false;
                }
            }

            final PathChecker pathChecker = new PathChecker();
            // Checks settings.ini in the internal files dir first, then two paths under external
            // storage; || stops at the first one that exists. A null base makes check return false
            // instead of throwing.
            final boolean userHadV3Installed = pathChecker.check(ctx.getFilesDir(), "settings.ini")
                || pathChecker.check(externalDirectory, "2gisMobile/settings.ini")
                || pathChecker.check(externalDirectory, "2gisMobile/settings.ini.backup");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("userHadV3Installed", userHadV3Installed);
            // apply writes to disk asynchronously, but the in-memory preferences hold the value at
            // once, so a repeat call in this process takes the cached branch.
            editor.apply();

            return userHadV3Installed;
        } catch (Throwable t) {
            Log.e(TAG, "v3HasBeenInstalled exception: " + t);
            return false;
        }
    }
}

/*
 * Gathers device, hardware, display, installed-package and storage facts and records them as named
 * values prefixed "dgs_" through a SystemInformationHolder, whose put methods mirror every value
 * to Crashlytics and track whether any stored value changed. collectInformation is the main entry
 * point: it calls the static probes (gpuLevel, cpuCores, cpuBestMaxFrequency, developerTag,
 * isGooglePlayInstalled, mobileCarrier) and the display helpers, then writes each result in a
 * fixed order. Most probes catch their own errors and fall back to a neutral value such as 0, 1 or
 * "", so one failing probe does not stop collection. The wrapped Activity supplies the package
 * manager, renderer, memory size and display metrics.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import ru.selranex.gmbase.GrymGlDetectorActivity;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class SystemInformationCollector {

    private static final String TAG = "Grym/SysInfoCollector";

    /**
     * Change-tracking key/value store. Subclasses supply the storage through has, the typed
     * getters and set. Callers write only through the final put overloads, which decide whether a
     * write is a real change.
     */
    public abstract static class SystemInformationHolder {
        private static final String TAG = "Grym/SysInfoCollector/SystemInformationHolder";
        private static final boolean verbose_ = false;
        /**
         * Once true it stays true for the life of the holder, because every assignment sets it to
         * true. It becomes true only when a put actually stores a new or different value.
         */
        private boolean is_changed_ = false;

        public boolean isChanged() {
            return is_changed_;
        }

        /**
         * Tells the put methods whether a key exists, so a first write is always treated as a
         * change even if the getter's default would equal the new value.
         */
        protected abstract boolean has(String name);
        public abstract boolean getBoolean(String name);
        public abstract int getInt(String name);
        public abstract long getLong(String name);
        public abstract double getDouble(String name);
        public abstract String getString(String name);

        /**
         * Raw storage writes used only by put after it has decided the value changed; they do not
         * touch is_changed_ themselves.
         */
        protected abstract void set(String name, boolean value);
        protected abstract void set(String name, int value);
        protected abstract void set(String name, long value);
        protected abstract void set(String name, double value);
        protected abstract void set(String name, String value);

        /**
         * Crashlytics always receives the value, even when the stored copy is already equal and
         * nothing is written.
         */
        public final void put(String name, boolean value) {
            Crashlytics.setBool(name, value);
            if (!has(name) || getBoolean(name) != value) {
                is_changed_ = true;
                set(name, value);
            }
        }

        public final void put(String name, int value) {
            Crashlytics.setInt(name, value);
            if (!has(name) || getInt(name) != value) {
                is_changed_ = true;
                set(name, value);
            }
        }

        public final void put(String name, long value) {
            Crashlytics.setLong(name, value);
            if (!has(name) || getLong(name) != value) {
                is_changed_ = true;
                set(name, value);
            }
        }

        /**
         * Writes a long only when it differs enough from the stored one, so small drifts such as
         * free disk space do not flag a change. A real write goes through put(name, value), which
         * sets is_changed_. If the change is too small, the old stored value is kept.
         */
        public final void put(String name, long value, long change_threshold, float percent_threshold) {
            Crashlytics.setLong(name, value);

            // A missing key is always stored, whatever the thresholds.
            if (!has(name)) {
                put(name, value);
            } else {
                long old_value = getLong(name);
                if (old_value == value) {
                    // noop
                } else if (Math.abs(old_value - value) >= change_threshold) {
                    put(name, value);
                } else {
                    // Example with a 256 MiB absolute threshold and 25 percent: stored 1000 MiB
                    // and new 900 MiB differ by 100 MiB, which is 10 percent, so the old value is
                    // kept. Stored 100 MiB and new 300 MiB give a ratio of 2.0, which is inverted
                    // to 0.5, that is 50 percent, so the value is stored.
                    if (old_value > 0) {
                        float percent_change = (float)Math.abs(value - old_value) / (float)old_value;
                        // A ratio above 1 (the value more than doubled) is replaced by its
                        // reciprocal, so the percentage compared below is never more than 100.
                        if (percent_change > 1.0f) {
                            percent_change = 1.0f / percent_change;
                        }
                        if (percent_change * 100.0f >= percent_threshold) {
                            put(name, value);
                        }
                    } else {
                        // A stored value of zero or less cannot serve as a divisor, so any change
                        // from it is written.
                        put(name, value);
                    }
                }
            }
        }

        public final void put(String name, double value) {
            Crashlytics.setDouble(name, value);
            if (!has(name) || getDouble(name) != value) {
                is_changed_ = true;
                set(name, value);
            }
        }

        /**
         * Two nulls or two equal strings count as unchanged. Any other case, including a key not
         * yet present, is written.
         */
        public final void put(String name, String value) {
            Crashlytics.setString(name, value);
            if (has(name)) {
                String old_value = getString(name);
                if (old_value == null && value == null) {
                    return;
                } else if (old_value != null && value != null && old_value.equals(value)) {
                    return;
                }
            }
            // A null value is stored as an empty string, so the subclass's set never receives
            // null.
            is_changed_ = true;
            set(name, value == null ? "" : value);
        }
    }

    /**
     * Source of the package manager, renderer, memory size and window metrics. It is used by every
     * instance method, so it must not be null when those are called.
     */
    private Activity activity_ = null;
    /**
     * Filled by the first successful displayMetrics call and reused afterwards.
     */
    private DisplayMetrics display_metrics_cache_ = null;
    /**
     * 256 MiB, i.e. 268435456 bytes, which still fits in int arithmetic before being widened to
     * long. A free-space change of at least this much is always recorded when thresholds are used.
     */
    private final long DISK_SPACE_CHANGE_THRESHOLD = 1024*1024*256;
    /**
     * Relative change, in percent, that is recorded even when the absolute change is below the
     * byte threshold.
     */
    private final float DISK_SPACE_CHANGE_PERCENT_THRESHOLD = 25.0f;

    public SystemInformationCollector(Activity activity) {
        activity_ = activity;
    }

    /**
     * Matches the GL renderer string against fixed names and model numbers. For example, "Adreno
     * (TM) 205" ends with " 205" and gives 1, "Adreno (TM) 305" gives 2, and "Adreno (TM) 330"
     * matches neither list and gives 3.
     */
    public static int gpuLevel(String renderer) {
        // 0 = unusable renderer, 1 and 2 = known weak GPUs, 3 = everything else
        if (renderer == null || renderer.length() == 0) {
            return 0;
        } else if (renderer.contains("Mesa")) {
            return 0;
        } else if (renderer.equals("Adreno") ||
                (renderer.contains("Adreno") && (
                         renderer.endsWith(" 200") ||
                         renderer.contains(" 200 ") ||
                         renderer.endsWith(" 203") ||
                         renderer.contains(" 203 ") ||
                         renderer.endsWith(" 205") ||
                         renderer.contains(" 205 ")
                     )
                ) ||
                renderer.equals("PowerVR SGX 520") ||
                renderer.equals("PowerVR SGX 530") ||
                renderer.equals("PowerVR SGX 531") ||
                renderer.equals("Mali-400") ||
                renderer.equals("GC800 core") ||
                renderer.equals("GC800") ||
                renderer.startsWith("Broadcom VideoCore IV") ||
                renderer.startsWith("VideoCore IV")) {
            // The " 200"-style checks need the leading space, and either the end of the string or
            // a trailing space, so that longer model numbers that merely contain these digits fall
            // through to a later tier.
            return 1;
        } else if (renderer.contains("Adreno") && (
                        renderer.endsWith(" 302") ||
                        renderer.contains(" 302 ") ||
                        renderer.endsWith(" 304") ||
                        renderer.contains(" 304 ") ||
                        renderer.endsWith(" 305") ||
                        renderer.contains(" 305 ")
                    ) ||
                renderer.equals("PowerVR SGX 540") ||
                renderer.equals("PowerVR SGX 543MP") ||
                renderer.equals("PowerVR SGX 543MP2") ||
                renderer.equals("Mali-400 MP") ||
                renderer.equals("Mali-400 MP2") ||
                renderer.equals("GC1000 core") ||
                renderer.equals("GC1000") ||
                renderer.equals("NVIDIA Tegra")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Counts entries named cpu followed by digits only, so entries such as "cpufreq" or "cpuidle"
     * are excluded. With cpu0 to cpu7 present the result is 8.
     */
    public static int cpuCores() {
        try {
            File[] directories = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return Pattern.matches("cpu[0-9]+", pathname.getName());
                    }
                });
            // Listing a missing or unreadable directory gives null; dereferencing it throws, which
            // is caught below and leads to the fallback.
            if (directories.length > 0) {
                return directories.length;
            } else {
                Log.e(TAG, "Did not find any /sys/devices/system/cpu/cpu* files.");
            }
        } catch (Throwable error) {
            Log.e(TAG, "cpuCores exception: ", error);
        }
        // One core is the fallback whenever nothing could be counted.
        return 1;
    }

    /**
     * Reads the first line of a per-core cpufreq file, trims it and parses it as an int. It
     * returns 0 when the file is absent, empty or unparsable, so callers can treat 0 as "unknown".
     */
    private static int cpuFrequency(int cpu, String file_name) {
        try {
            File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/" + file_name);
            InputStream stream = new FileInputStream(file);
            try {
                InputStreamReader reader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String result;
                try {
                    result = bufferedReader.readLine();
                    // A file with no lines makes readLine return null; the resulting exception is
                    // caught below and gives 0.
                    result = result.trim();
                } finally {
                    bufferedReader.close();
                }
                return Integer.parseInt(result);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            /* very common case */
        } catch (Throwable e) {
            Log.e(TAG, "cpuFrequency exception: " + e);
        }
        return 0;
    }

    public static int cpuMaxFrequency(int cpu) {
        return cpuFrequency(cpu, "cpuinfo_max_freq");
    }

    public static int cpuCurrentFrequency(int cpu) {
        return cpuFrequency(cpu, "scaling_cur_freq");
    }

    /**
     * Takes the highest cpuinfo_max_freq over cores 0 to cpu_count-1. Cores whose file is missing
     * read as 0 and are skipped, so big.LITTLE-style mixes report the fastest core. The result is
     * 0 if no core can be read.
     */
    public static int cpuBestMaxFrequency(int cpu_count) {
        int max = 0;
        for (int i = 0; i < cpu_count; ++i) {
            int spd = SystemInformationCollector.cpuMaxFrequency(i);
            if (spd > max) {
                max = spd;
            }
        }
        return max;
    }

    /**
     * Looks for the settings file in the app's private files directory, then two locations on
     * external storage, stopping at the first hit. The result is saved in the class-named
     * SharedPreferences for v3HasBeenInstalledCached. On any exception it returns false without
     * saving anything.
     */
    public static boolean v3HasBeenInstalled(Context context) {
        boolean has_been_installed = false;
        try {
            File external_storage = Environment.getExternalStorageDirectory();

            // Joins the base directory and relative path and checks that the file exists. A null
            // base or path counts as not found instead of throwing.
            class PathChecker {
                public boolean check(File storage_path_file, String file_path) {
                    boolean has_been_installed = false;
                    if (storage_path_file != null && file_path != null) {
                        String absolute_file_path = storage_path_file.getPath() + "/" + file_path;
                        File file_obj = new File(absolute_file_path);
                        if (file_obj.exists()) {
                            Log.d(TAG, "V3 config found at: " + absolute_file_path);
                            has_been_installed = true;
                        }
                    }
                    return has_been_installed;
                }
            }

            PathChecker pathChecker = new PathChecker();

            boolean path_found =
                pathChecker.check(context.getFilesDir(), "settings.ini") ||
                pathChecker.check(external_storage, "2gisMobile/settings.ini") ||
                pathChecker.check(external_storage, "2gisMobile/settings.ini.backup");

            if (!path_found) {
                Log.d(TAG, "V3 config not found.");
            }

            // Remember the result for v3HasBeenInstalledCached()
            SharedPreferences prefs = context.getSharedPreferences(
                SystemInformationCollector.class.getSimpleName(),
                Context.MODE_PRIVATE);
            // apply writes asynchronously; the in-memory preferences already reflect the value, so
            // an immediate cached lookup sees it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("userHadV3Installed", path_found);
            editor.apply();

            has_been_installed = path_found;
        } catch (Throwable err) {
            Log.e(TAG, "v3HasBeenInstalled exception: " + err);
        }
        return has_been_installed;
    }

    /**
     * Runs the file probe only when nothing has been saved yet. After one successful probe it
     * answers from preferences, so a later install or removal is not noticed here.
     */
    public static boolean v3HasBeenInstalledCached(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
            SystemInformationCollector.class.getSimpleName(),
            Context.MODE_PRIVATE);
        if (prefs.contains("userHadV3Installed")) {
            return prefs.getBoolean("userHadV3Installed", false);
        } else {
            return v3HasBeenInstalled(context);
        }
    }

    /**
     * The "--pushtag" option wins when it is non-empty. Otherwise the trimmed first line of the
     * parsetag file on external storage is used if non-empty. The result is never null: "" means
     * no tag.
     */
    public static String developerTag(Context context) {
        String tag = V4options.value(context, "--pushtag");
        if (tag != null && !tag.isEmpty()) {
            Log.d(TAG, "Found developer tag set via --pushtag: \"" + tag + "\"");
        } else {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getPath() +
                                     "/" + "2gisMobile/parsetag");
                if (file.exists()) {
                    InputStream stream = new FileInputStream(file);
                    InputStreamReader reader = new InputStreamReader(stream);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    String result = bufferedReader.readLine();
                    result = result.trim();
                    stream.close();

                    if (result.length() > 0) {
                        tag = result;
                        Log.d(TAG, "Found developer tag set via parsetag file: \"" + tag + "\"");
                    }
                }
            } catch (Throwable error) {
                Log.e(TAG, "developerTag exception: ", error);
            }
            // Reached when neither source gave a non-empty tag, so a null option becomes "".
            if (tag == null) {
                tag = "";
            }
        }

        return tag;
    }

    /**
     * Writes every value on each call; the holder decides what counts as a change. use_thresholds
     * switches both free-space entries to the threshold put, so that small drifts do not mark the
     * holder changed. city_path must name a directory whose free space can be read; failures there
     * are logged and that entry is skipped.
     */
    public void collectInformation(SystemInformationHolder information, boolean use_thresholds,
                                   String build_id, String locale, String city_path) {
        information.put("dgs_osName", "Android");
        information.put("dgs_androidApiLevel", Build.VERSION.SDK_INT);
        information.put("dgs_osVersion", Build.VERSION.RELEASE);
        information.put("dgs_manufacturer", Build.MANUFACTURER.toUpperCase());
        // Prefixes the manufacturer unless the model already starts with it, ignoring case.
        // Manufacturer "ABC" with model "X1" gives "ABC X1"; with model "abc X1" the model is kept
        // as is.
        information.put("dgs_deviceModel", Build.MODEL.toUpperCase().startsWith(Build.MANUFACTURER.toUpperCase()) ?
                        Build.MODEL : (Build.MANUFACTURER + " " + Build.MODEL));

        String gl_renderer = GrymGlDetectorActivity.loadRenderer(activity_);
        information.put("dgs_glRenderer", gl_renderer);
        // The renderer loaded for the activity is rated by gpuLevel; a null or empty renderer
        // rates 0.
        int gpu_level = gpuLevel(gl_renderer);
        Log.d(TAG, "GPU level for \"" + gl_renderer + "\" is " + gpu_level);
        information.put("dgs_gpuLevel", gpu_level);

        int cpu_count = SystemInformationCollector.cpuCores();
        // Frequencies are treated as kHz, so dividing by 1000 gives MHz, e.g. 2265600 becomes
        // 2265. If no core file can be read this is 0.
        int cpu_frequency = SystemInformationCollector.cpuBestMaxFrequency(cpu_count) / 1000;
        Log.d(TAG, "Found " + cpu_count + " CPU cores with " + cpu_frequency + " MHz max");
        information.put("dgs_cpuCores", cpu_count);
        information.put("dgs_cpuMHz", cpu_frequency);

        // Bytes are converted to whole MiB with truncation, e.g. 2147483648 becomes 2048.
        long memory_size_mb = DeviceState.getMemorySize(activity_) / (1024 * 1024);
        Log.d(TAG, "Memory size: " + memory_size_mb + " Mb");
        information.put("dgs_ram", memory_size_mb);

        information.put("dgs_pixelCount", pixelCount());
        information.put("dgs_ppi", ppi());
        // Always this fixed ABI string, not a value read from the device.
        information.put("dgs_cpuAbi", "armeabi-v7a");

        information.put("dgs_appBuild", build_id);

        try {
            PackageInfo pinfo = activity_.getPackageManager().getPackageInfo(activity_.getPackageName(), 0);
            information.put("dgs_appVersion", pinfo.versionName);
            // Only the last three digits are kept, e.g. version code 4012345 is stored as 345.
            information.put("dgs_appVersionCode", (pinfo.versionCode % 1000));
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Failed to retreive application info: ", exception);
        }

        {
            // When this package is absent, the name stays "" and the code stays 0, so both keys
            // are still written on every call.
            final String beta_package = "ru.selranex.dgismobile4preview";
            int beta_version = 0;
            String beta_version_str = "";
            try {
                PackageInfo pinfo = activity_.getPackageManager().getPackageInfo(beta_package, 0);
                beta_version_str = pinfo.versionName;
                beta_version = pinfo.versionCode;
                Log.d(TAG, "2GIS beta found: " + beta_version_str + " (" + beta_version + ")");
            } catch (PackageManager.NameNotFoundException exception) {
                Log.d(TAG, "2GIS beta is not installed.");
                // ok
            }
            information.put("dgs_v4BetaVersion", beta_version_str);
            // Reduced to its last three digits, as with the app's own version code.
            information.put("dgs_v4BetaVersionCode", (beta_version % 1000));
        }

        information.put("dgs_localeIdentifier", locale);

        try {
            // getFreeSpace returns bytes, or 0 if the path does not exist.
            long free_space = new File(city_path).getFreeSpace();
            if (use_thresholds) {
                information.put("dgs_freeDiskSpaceCityPath", free_space,
                                DISK_SPACE_CHANGE_THRESHOLD,
                                DISK_SPACE_CHANGE_PERCENT_THRESHOLD);
            } else {
                information.put("dgs_freeDiskSpaceCityPath", free_space);
            }
        } catch (Throwable error) {
            Log.e(TAG, "Failed to get free space in: \"" + city_path + "\", exception: ", error);
        }

        // These three probes handle their own errors and return "" or false, so they need no try
        // block here.
        information.put("dgs_developerTag", developerTag(activity_));
        information.put("dgs_googlePlayInstalled", isGooglePlayInstalled(activity_));
        information.put("dgs_carrierName", mobileCarrier(activity_));

        try {
            if (use_thresholds) {
                information.put("dgs_freeDiskSpace", Environment.getExternalStorageDirectory().getFreeSpace(),
                                DISK_SPACE_CHANGE_THRESHOLD,
                                DISK_SPACE_CHANGE_PERCENT_THRESHOLD);
            } else {
                information.put("dgs_freeDiskSpace", Environment.getExternalStorageDirectory().getFreeSpace());
            }
        } catch (Throwable error) {
            Log.e(TAG, "Failed to get sdcard free space: ", error);
        }

        // Written unconditionally as true on every collection.
        information.put("dgs_canRunV4", true);
    }

    /**
     * The package lookup alone is not enough: true is returned only when the package lists an
     * activity named com.android.vending.AssetBrowserActivity, so a package without it counts as
     * not installed. A missing package or any other error gives false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        try {
            PackageInfo pi;
            if ((pi = context.getPackageManager().getPackageInfo("com.android.vending", 0)) != null) {
                // The second lookup asks for GET_ACTIVITIES; without that flag the activities
                // array is not filled in.
                if ((pi = context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES)) != null) {
                    if (pi.activities != null) {
                        int num_activities = pi.activities.length;
                        for (int i = 0; i < num_activities; i++) {
                            ActivityInfo ai =  pi.activities[i];
                            if (ai != null && ai.name != null) {
                                if (ai.name.equals("com.android.vending.AssetBrowserActivity")) {
                                    return(true);
                                }
                            }else {
                                Log.e(TAG, "Google Play: null activity info or name.");
                            }
                        }
                        // Every activity was checked without a match.
                        Log.d(TAG, "Google Play package exists but looks like a stub package.");
                    } else {
                        Log.d(TAG, "There are no activities in the Google Play package.");
                    }
                } else {
                    Log.d(TAG, "Failed to get Google Play activity list.");
                }
            }
        } catch (PackageManager.NameNotFoundException error) {
            Log.d(TAG, "Google Play is not installed.");
            // ok
        } catch (Throwable error) {
            Log.d(TAG, "Google Play detection error: ", error);
        }

        return false;
    }

    /**
     * Returns the network operator name, or "" when it is empty or the telephony service fails.
     */
    public static String mobileCarrier(Context context) {
        try {
            TelephonyManager telephony_manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier_name = telephony_manager.getNetworkOperatorName();
            if (carrier_name != null && carrier_name.length() > 0) {
                return carrier_name;
            } else {
                Log.d(TAG, "Mobile carrier is not connected.");
            }
        } catch (Throwable error) {
            Log.e(TAG, "Failed to get mobile carrier name: ", error);
        }
        return "";
    }

    /**
     * Reads the default display's metrics once and caches them. If reading fails the cache stays
     * null, this returns null, and the next call tries again.
     */
    public DisplayMetrics displayMetrics() {
        if (display_metrics_cache_ == null) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                activity_.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                display_metrics_cache_ = metrics;
            } catch (Throwable error) {
                Log.e(TAG, "Failed to get display metrics: ", error);
            }
        }
        return display_metrics_cache_;
    }

    /**
     * Averages horizontal and vertical density and truncates, e.g. xdpi 401.0 and ydpi 403.5 give
     * 402. Returns 0 when metrics are unavailable.
     */
    public int ppi() {
        DisplayMetrics metrics = displayMetrics();
        return metrics != null ? (int)((metrics.xdpi + metrics.ydpi) / 2.0) : 0;
    }

    /**
     * Width times height in pixels, e.g. 1080 by 1920 gives 2073600. Returns 0 when metrics are
     * unavailable.
     */
    public int pixelCount() {
        DisplayMetrics metrics = displayMetrics();
        return metrics != null ? (metrics.widthPixels * metrics.heightPixels) : 0;
    }
}

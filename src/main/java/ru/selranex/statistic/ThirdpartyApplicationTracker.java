/*
 * Reports which apps from two fixed package lists are installed, sending one App Events event
 * whose two parameters hold the short names of the matches. checkAndRunApplicationTracking decides
 * whether to scan, using the time and version code saved in SharedPreferences after each run.
 * runApplicationTracking does the scan, and collectApps and appendApp build the slash-separated
 * lists.
 */
package ru.selranex.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.LogElapsed;
import ru.selranex.qsdk.V4options;

final class ThirdpartyApplicationTracker {

    /**
     * Pairs a package name to look for with the short name written into the report.
     */
    private static final class AppId {
        public String package_name;
        public String name;
        public AppId(String in_package, String in_name) {
            package_name = in_package;
            name = in_name;
        }
    };

    private static final AppId taxi_apps[] = new AppId[] {
            new AppId("com.ubercab.driver", "uber"),
            new AppId("com.gettaxi.dbx.android", "gett"),
            new AppId("ru.yandex.taximeter", "yandex"),
            new AppId("com.taxsee.driver", "taxsee"),
            new AppId("com.its.taxi", "rutaxi"),
            new AppId("ru.waptaxi.driver", "waptaxi"),
            new AppId("ru.citymobil.driver", "citymobil"),
            new AppId("est.driver", "est")
    };

    private static final AppId dgis_apps[] = new AppId[] {
            new AppId("ru.selranex.dgismobile", "2gis"),
            new AppId("ru.selranex.dgismobile4preview", "beta"),
            new AppId("ru.selranex.dgismobile4navigator", "navigator"),
            new AppId("ru.selranex.dgismobile4world", "world"),
            new AppId("com.doublegis.dialer", "dialer"),
            new AppId("com.dublegis.transit", "transit"),
            new AppId("ru.doublegis.drugstores", "drugstores"),
            new AppId("ru.codefest.app", "codefest"),
            new AppId("ru.dgis.devday", "devday"),
            new AppId("com.flamp.mobile", "flamp")
    };


    private static final String SETTINGS = "application_tracking";
    private static final String LAST_UPDATE = "last_applications_update_time";
    private static final String LAST_UPDATE_VERSION = "last_applications_update_version_code";
    private static final long UPDATE_PERIOD_DAYS = 30L;
    private static final String TAG = "Grym/AppTracking";
    private static final String taxi_apps_key = "TaxiDrivers";
    private static final String dgis_apps_key = "2GIS";

    /**
     * Skips the scan when the saved version code equals the current one and the last run was under
     * 30 days ago. A new version or developer mode forces a scan, and with no saved settings the
     * stored version reads as 0, which differs from any nonzero version code. Example: a run 10
     * days ago on the same version returns early; 31 days ago scans again.
     */
    public static void checkAndRunApplicationTracking(Context is, AppEventsLogger logger) {
        try {
            final boolean test_mode = V4options.contains(is, "--gatest");
            final boolean dev_mode = V4options.contains(is, "-G") || V4options.contains(is, "--developer");

            // Get the last updated time from the settings
            final SharedPreferences settings = is.getSharedPreferences(SETTINGS, 0);
            final long ms_time = System.currentTimeMillis();
            // versionCode is an int widened to long so it can be compared with the stored long.
            final long my_version = is.getPackageManager().getPackageInfo(is.getPackageName(), 0).versionCode;

            if (!dev_mode) {
                final long last_version = settings.getLong(LAST_UPDATE_VERSION, 0L);
                if (last_version == my_version) {
                    long last_update = settings.getLong(LAST_UPDATE, 0L);
                    // 30 days in milliseconds is 2,592,000,000, above the int range; the 1000L
                    // literal makes the whole product long.
                    if ((ms_time - last_update) < 1000L * 60 * 60 * 24 * UPDATE_PERIOD_DAYS) {
                        Log.v(TAG, "checkAndRunApplicationTracking: already updated not so long ago.");
                        return;
                    }
                } else {
                    Log.v(TAG, "checkAndRunApplicationTracking: new app version - should do the scanning again.");
                }
            }

            // Test or developer mode only adds logging of the collected lists.
            runApplicationTracking(is, logger, test_mode || dev_mode);

            // Time and version are saved even when runApplicationTracking caught an error, since
            // it reports no failure; while developer mode is on they are written but not
            // consulted.
            final SharedPreferences.Editor editor = settings.edit();
            editor.putLong(LAST_UPDATE, ms_time);
            editor.putLong(LAST_UPDATE_VERSION, my_version);
            editor.apply();

        } catch (Throwable th) {
            Log.e(TAG, "checkAndRunApplicationTracking exception: ", th);
        }
    }

    /**
     * Joins with '/': appendApp("", "a") gives "a", and appendApp("a", "b") gives "a/b".
     */
    private static String appendApp(final String namelist, final String name) {
        final String target = namelist.isEmpty() ? name : (namelist + "/" + name);
        return target;
    }

    /**
     * Matches follow array order, so the output order is fixed by the list, not by install order;
     * no matches give an empty string.
     */
    private static String collectApps(AppId cur_apps_list[], final Set<String> installed_apps) {
        String target = "";
        for (int i = 0; i < cur_apps_list.length; ++i) {
            if (installed_apps.contains(cur_apps_list[i].package_name)) {
                target = appendApp(target, cur_apps_list[i].name);
            }
            Thread.yield();
        }
        return target;
    }

    /**
     * Reads all installed package names into a set once, then checks each list against it; both
     * parameters are always put in the bundle, empty when nothing matched.
     */
    private static void runApplicationTracking(Context is, AppEventsLogger logger, boolean test_mode) {
        try {
            Thread.yield();
            final LogElapsed log_time = new LogElapsed("Grym/AppTracking/Scan");
            Log.v(TAG, "runApplicationTracking doing the scan...");
            final List<PackageInfo> packages = is.getPackageManager().getInstalledPackages(0);
            final Set<String> installed_apps = new HashSet<>();
            for (PackageInfo pi : packages) {
                installed_apps.add(pi.packageName);
            }

            final String dgiss = collectApps(dgis_apps, installed_apps);
            final String taxis = collectApps(taxi_apps, installed_apps);
            if (test_mode) {
                Log.v(TAG, "runApplicationTracking: 2GIS apps: " + dgiss);
                Log.v(TAG, "runApplicationTracking: taxi driver apps: " + taxis);
            }

            final Bundle fb_bundle = new Bundle();
            fb_bundle.putString(taxi_apps_key, taxis);
            fb_bundle.putString(dgis_apps_key, dgiss);
            logger.logEvent("dgs_installedApps", fb_bundle);

            log_time.end();
        } catch (Throwable th) {
            Log.e(TAG, "runApplicationTracking exception: ", th);
        }


    }
}

/*
 * Decides whether and how to start the background update service when a broadcast arrives.
 * onReceive dispatches on the intent: two explicit actions, sent by sendStartUpdateService, start
 * the service after eco checks only or with no checks at all. Otherwise a running service is told
 * to recheck its network, or a job is scheduled and checkAndRun serves as the fallback or as the
 * alarm handler. checkAndRun fills a StartConditions object from a fixed sequence of gates
 * (options, recent abort, recent success, time of day, then ecoChecks), logs it to statistics as
 * JSON and starts the service only if every gate is clear. The last success and last abort times
 * are shared through the "update_service" shared preferences, and killUpdateService and
 * stopUpdateService both try to reschedule a job or an alarm after stopping the service.
 */
package ru.selranex.dgismobile;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.ProcessInfo;
import ru.selranex.qsdk.V4options;
import ru.selranex.statistic.UpdaterStatisticsV2;

/*
 * UpdateReceiver is responsible for starting the update service.
 * It typically acts on connection state changes and alarms,
 * examining device state (network type, battery level, free disk space, etc.)
 * and recent update service failures to decide
 * whether to start the update service (or not), and how to do that.
*/
public class UpdateReceiver extends BroadcastReceiver
{
    private static final String TAG = "Grym/UpdateReceiver";

    /**
     * Broadcast action handled first in onReceive; it starts the service with no gate at all, and
     * is sent by sendStartUpdateService(context, false).
     */
    public static final String START_UPDATE_SERVICE_NO_CHECKS_ACTION =
        "ru.selranex.dgismobile.START_UPDATE_SERVICE_NO_CHECKS";

    /**
     * Broadcast action that runs only ecoChecks and resumes unfinished foreground downloads; sent
     * by sendStartUpdateService(context, true).
     */
    public static final String START_UPDATE_SERVICE_ECO_CHECKS_ACTION =
        "ru.selranex.dgismobile.START_UPDATE_SERVICE_ECO_CHECKS";

    /**
     * Key in the "update_service" preferences holding the wall-clock time in ms of the last
     * successful update; updatedIn treats 0 or an absent key as never.
     */
    public static final String LAST_UPDATE_KEY = "update_receiver_last_update";
    /**
     * Key for the wall-clock time of the last abort, written by recordAbortTime and read by
     * abortedRecently.
     */
    public static final String LAST_ABORT_KEY = "update_receiver_last_abort";

    // The minimal free RAM needed to start update downloads, in megabytes.
    private static final long MIN_FREE_RAM_MB = 50;

    /*
      Minimal battery level to start an update: 10% on O+, 30% on earlier releases.
    */
    private static final long CHARGE_THRESHOLD =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 10 : 30;

    /*
       Pause after a successful update. Outside the night hours
       (UPDATER_NIGHT_HOURS_BEGIN to UPDATER_NIGHT_HOURS_END, local time)
       the longer UPDATER_NIGHT_UPDATE_PERIOD_MINUTES applies as well.
    */
    private static final long UPDATER_SLEEP_MINUTES = 8 * 60;  // 8 hours.
    /**
     * 4320 minutes. Example: after a success at 14:00, a check at 14:00 two days later is blocked
     * as daytime, while a check at 03:00 the same day is not (the 8-hour sleep still applies).
     */
    private static final long UPDATER_NIGHT_UPDATE_PERIOD_MINUTES = 3 * 24 * 60;  // 3 days.
    // Night hours, in local device time.
    public static final int UPDATER_NIGHT_HOURS_BEGIN = 0;
    /**
     * The end hour is exclusive: isUnwelcomeTimeOfDay treats hours 0 through 5 as night, so 05:59
     * is night and 06:00 is not. Both bounds can be overridden by options.
     */
    public static final int UPDATER_NIGHT_HOURS_END = 6;
    /**
     * 7200 minutes, used by updatedNotSoLongAgoWaitForService and overridable by
     * --updater_service_update_period_mins.
     */
    private static final long UPDATER_SERVICE_UPDATE_PERIOD_MINUTES = 5 * 24 * 60;  // 5 days.
    // Pause after an aborted update.
    private static final long ABORT_PERIOD_MINUTES = 12 * 60;

    /**
     * Name of a file in the app's files directory whose first line holds the user's network choice
     * for background updates.
     */
    public static final String NETWORK_SETTINGS = "update_network";
    /**
     * Value in that file that enables background updates over mobile networks; see
     * isBackgroundUpdateOverMobileEnabled for how a line is matched.
     */
    public static final String MOBILE_NETWORK_SETTINGS = "any";

    /**
     * The dispatch order matters. The two explicit actions return before any other check, a
     * running service only gets a network recheck, and only otherwise is a job scheduled and the
     * gates possibly evaluated. Any throwable is logged, so the receiver itself never propagates
     * an error.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            final Context appContext = context.getApplicationContext();

            Log.i(TAG, "onReceive: " + (action == null ? "null" : action));

            if (action != null && action.equals(START_UPDATE_SERVICE_ECO_CHECKS_ACTION))
            {
                // Only the eco checks are run for this request.
                startUpdateServiceWithEcoChecksOnly(appContext);
                return;
            }

            if (action != null && action.equals(START_UPDATE_SERVICE_NO_CHECKS_ACTION))
            {
                startUpdateServiceWithoutChecks(appContext);
                return;
            }

            // If the service is already running, deliver a message about the
            // network check to it.
            if (DeviceState.isServiceRunning(appContext, UpdateService.class))
            {
                Log.i(TAG, "[Connection] onReceive: the service is already running, "
                        + "sending network check notification...");

                // Starting an already running service delivers another intent to it rather than
                // creating a second instance; the extra asks it to re-examine the network.
                Intent serviceIntent = new Intent(context, UpdateService.class);
                serviceIntent.putExtra("ShouldCheckNetworkState", true);
                serviceIntent.setPackage(appContext.getPackageName());
                try {
                    appContext.startService(serviceIntent);
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to update service's network state: " + e);
                }
                return;
            }

            // Was the job scheduled?
            boolean jobCreated = UpdateReceiver.scheduleJob(appContext);
            // Was this triggered by the update alarm?
            boolean forcedCheck = intent.getBooleanExtra("UpdateServiceAlarm", false);

            // scheduleJob has already run as a side effect above. The gates are evaluated here
            // only when no job could be scheduled, or when the update alarm fired with the
            // UpdateServiceAlarm extra. The runner string records which of the two triggered the
            // check.
            if (!jobCreated || forcedCheck) {
                final boolean retryCheckRequested = intent.getBooleanExtra(
                    "UpdateServiceRecheckAlarm", false);

                // A retry alarm is requested from checkAndRun only on the no-job path. For
                // example, jobCreated=false with UpdateServiceRecheckAlarm=true gives true, while
                // jobCreated=true gives false whatever the extra says.
                final boolean extraOnRetries = !jobCreated && retryCheckRequested;

                checkAndRun(context, extraOnRetries, forcedCheck ? "alarm" : "networkStateChange");
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "onReceive exception: ", e);
        }
    }

    // Decision class
    public static class StartConditions
    {
        /**
         * Each gate field is tri-state: null means the gate was not evaluated and counts as clear,
         * just like false, and only true blocks. A StartConditions with nothing set therefore
         * allows a start.
         */
        public boolean canStart() {
            return isClear(mDisabled)
                    && isClear(mAbortedRecently)
                    && isClear(mUpdatedRecently)
                    && isClear(mAvoidingDaytime)
                    && isClear(mEcoCalling)
                    && isClear(mEcoSyncOff)
                    && isClear(mEcoBadNetwork)
                    && isClear(mEcoLowRam)
                    && isClear(mEcoLowDownloadsSpace)
                    && isClear(mEcoLowStorage)
                    && isClear(mEcoLowBattery);
        }

        /**
         * mDisabled is left out of toJson; it is used here instead to suppress recording
         * altogether.
         */
        public boolean shouldRecordToStatistics() {
            // If the service is disabled, we should not record
            // eco checks, timer expired events, etc.
            boolean ok2record = isClear(mDisabled);
            if (!ok2record)
                Log.i(TAG, "Update service is disabled - service start analytics will not be recorded!");
            return ok2record;
        }

        /**
         * The payload always holds the runner, plus only the gates that were evaluated, because
         * putNN skips nulls. Returns null if building it throws.
         */
        public JSONObject toJson()
        {
            try {
                JSONObject json = new JSONObject().put("runner", mCheckRunner);
                putNN(json, "abortedRecently", mAbortedRecently);
                putNN(json, "updatedRecently", mUpdatedRecently);
                putNN(json, "avoidingDaytime", mAvoidingDaytime);
                putNN(json, "calling", mEcoCalling);
                putNN(json, "syncOff", mEcoSyncOff);
                putNN(json, "badNetwork", mEcoBadNetwork);
                putNN(json, "lowRam", mEcoLowRam);
                putNN(json, "lowDownloadsSpace", mEcoLowDownloadsSpace);
                putNN(json, "lowStorage", mEcoLowStorage);
                putNN(json, "lowBattery", mEcoLowBattery);

                return json;
            }
            catch (Throwable e) {
                Log.e(TAG, "JSON forming exception: ", e);
                return null;
            }
        }

        /**
         * checkRunner names the trigger stored in the JSON, e.g. "alarm", "networkStateChange" or
         * "application".
         */
        public StartConditions(final String checkRunner) {
            mCheckRunner = checkRunner;
        }

        /**
         * Each field starts null (not checked) and is set by the static setters below; see isClear
         * for how null counts.
         */
        private Boolean mDisabled = null;
        private Boolean mAbortedRecently = null;
        private Boolean mUpdatedRecently = null;
        private Boolean mAvoidingDaytime = null;
        private Boolean mEcoCalling = null;
        private Boolean mEcoSyncOff = null;
        private Boolean mEcoBadNetwork = null;
        private Boolean mEcoLowRam = null;
        private Boolean mEcoLowDownloadsSpace = null;
        private Boolean mEcoLowStorage = null;
        private Boolean mEcoLowBattery = null;
        private String mCheckRunner = null;

        /**
         * Maps null to true, false to true and true to false.
         */
        static private boolean isClear(Boolean v) {
            return v == null ? true : !v;
        }

        static private void putNN(JSONObject object, final String name, Boolean value)
                throws JSONException {
            if (value != null)
                object.put(name, value.booleanValue());
        }

        /**
         * Static accessors through which UpdateReceiver sets and reads individual gates.
         */
        static void setDisabled(StartConditions conditions, Boolean v)
        { conditions.mDisabled = v; }
        static void setAbortedRecently(StartConditions conditions, Boolean v)
        { conditions.mAbortedRecently = v; }
        static void setUpdatedRecently(StartConditions conditions, Boolean v)
        { conditions.mUpdatedRecently = v; }
        static void setEcoBadNetwork(StartConditions conditions, Boolean v)
        { conditions.mEcoBadNetwork = v; }
        static void setEcoLowDownloadsSpace(StartConditions conditions, Boolean v)
        { conditions.mEcoLowDownloadsSpace = v; }
        static void setEcoLowBattery(StartConditions conditions, Boolean v)
        { conditions.mEcoLowBattery = v; }
        static void setAvoidingDaytime(StartConditions conditions, Boolean v)
        { conditions.mAvoidingDaytime = v; }
        static void setEcoLowStorage(StartConditions conditions, Boolean v)
        { conditions.mEcoLowStorage = v; }

        static Boolean getAbortedRecently(StartConditions conditions)
        { return conditions.mAbortedRecently; }
        static Boolean getUpdatedRecently(StartConditions conditions)
        { return conditions.mUpdatedRecently; }
        static Boolean getAvoidingDaytime(StartConditions conditions)
        { return conditions.mAvoidingDaytime; }
        static Boolean getDisabled(StartConditions conditions)
        { return conditions.mDisabled; }
        static Boolean getEcoLowDownloadsSpace(StartConditions conditions)
        { return conditions.mEcoLowDownloadsSpace; }
        static Boolean getEcoLowStorage(StartConditions conditions)
        { return conditions.mEcoLowStorage; }
    }

    // Whether the update service finished the update successfully in the last n ms.
    public static boolean updatedIn(Context context, long n) {
        // Reads the last success time, by default from preferences shared across processes, and
        // reports whether it falls within the last n ms.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "update_service", Context.MODE_MULTI_PROCESS);
            long lastUpdate;

            long now = System.currentTimeMillis();

            // The option takes precedence over the stored time. A value of 30 gives lastUpdate =
            // now - 1,800,000 ms; a value of 0 gives lastUpdate = now, so sinceLastUpdate is 0 and
            // any positive n counts as updated.
            if (V4options.contains(context, "--updater-last-update-mins-ago"))
            {
                // The last update time can be overridden by an application option.
                long minutesLastUpdateAgo = V4options.longValue(context, "--updater-last-update-mins-ago", 0);

                lastUpdate = now - java.util.concurrent.TimeUnit.MINUTES.toMillis(
                    minutesLastUpdateAgo);
            }
            else {
                lastUpdate = prefs.getLong(LAST_UPDATE_KEY, 0);
            }

            // 0 is the default when the key is absent, so it means no successful update has been
            // recorded.
            if (lastUpdate == 0) {
                Log.i(TAG, "updatedIn: service never finished successfully yet. ");
                return false;
            }

            long sinceLastUpdate = now - lastUpdate;

            // The window is half-open. With n = 28,800,000 ms (8 hours), an update 7,200,000 ms
            // ago gives true and one exactly 8 hours ago gives false. A negative difference, i.e.
            // a stored time later than now after a clock change, counts as not updated.
            boolean wasUpdated =  (n > sinceLastUpdate && sinceLastUpdate >= 0);

            Log.i(TAG, "updatedIn: " + (wasUpdated ? "WAS UPDATED" : "WAS NOT UPDATED")
                    + ", last successful update was " + (new Date(lastUpdate)).toString()
                    + " / " + sinceLastUpdate + " ms ago, " + "period = " + n + " ms ("
                    + java.util.concurrent.TimeUnit.MILLISECONDS.toHours(n) + " hours)");

            return wasUpdated;
        } catch (Throwable e) {
            Log.e(TAG, "updatedRecently excepion: ", e);
        }
        // Any failure reads as not updated, which leaves the dependent gates clear.
        return false;
    }

    // On the other side, whether the update service has failed not so long ago.
    public static boolean abortedRecently(Context context) {
        // Same shape as updatedIn, but the window comes from an option rather than a parameter.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "update_service", Context.MODE_MULTI_PROCESS);
            long lastAbort;

            long now = System.currentTimeMillis();

            // The last abort time can be overridden by an application option.
            if (V4options.contains(context, "--updater-last-abort-mins-ago"))
            {
                long minutesLastAbortAgo = V4options.longValue(context, "--updater-last-abort-mins-ago", 0);

                lastAbort = now - java.util.concurrent.TimeUnit.MINUTES.toMillis(
                    minutesLastAbortAgo);
            }
            else {
                lastAbort = prefs.getLong(LAST_ABORT_KEY, 0);
            }

            if (lastAbort == 0) {
                Log.i(TAG, "Update seem to finish without abort last time.");

                return false;
            }

            long sinceLastAbort = now - lastAbort;

            // The pause is in minutes, default 720 (12 hours), and is converted to ms below.
            long abortPeriod = V4options.longValue(
                    context, "--updater_abort_pause_mins", ABORT_PERIOD_MINUTES);

            // Example: an abort 5 hours ago gives 18,000,000 < 43,200,000, so true. A stored abort
            // time later than now gives false.
            boolean wasAborted = (java.util.concurrent.TimeUnit.MINUTES.toMillis(abortPeriod)
                    > sinceLastAbort && sinceLastAbort >= 0);

            if (wasAborted)
                Log.i(TAG, "Update is not required: it has been aborted " + lastAbort
                        + " / " + sinceLastAbort + " ago, interval is " + abortPeriod + " min");
            else
                Log.i(TAG, "Not aborted recently: last abort was " + sinceLastAbort
                        + " ms ago, interval is " + abortPeriod + " min");
            return wasAborted;
        } catch (Throwable e) {
            Log.e(TAG, "abortedRecently excepion: ", e);
        }
        // Failures read as not aborted, leaving the gate clear.
        return false;
    }

    /**
     * Short pause after a success: true if an update finished within --updater_sleep_mins, default
     * 480 minutes.
     */
    public static boolean updatedRecently(Context ctx) {
        long sleep = V4options.longValue(
            ctx, "--updater_sleep_mins", UPDATER_SLEEP_MINUTES);
        return updatedIn(ctx, java.util.concurrent.TimeUnit.MINUTES.toMillis(sleep));
    }

    /**
     * Uses the 4320-minute window. checkAndRun combines it with isUnwelcomeTimeOfDay, so daytime
     * starts are held back for three days after a success while night starts are not.
     */
    public static boolean updatedNotSoLongAgoWaitForNight(Context ctx) {
        long sleep = V4options.longValue(
            ctx, "--updater_night_update_period_mins", UPDATER_NIGHT_UPDATE_PERIOD_MINUTES);
        return updatedIn(ctx, java.util.concurrent.TimeUnit.MINUTES.toMillis(sleep));
    }

    /**
     * Same check as the other updated* methods, with the 7200-minute window.
     */
    public static boolean updatedNotSoLongAgoWaitForService(Context ctx) {
        long sleep = V4options.longValue(
            ctx, "--updater_service_update_period_mins", UPDATER_SERVICE_UPDATE_PERIOD_MINUTES);
        return updatedIn(ctx, java.util.concurrent.TimeUnit.MINUTES.toMillis(sleep));
    }

    /**
     * Uses the current wall-clock time, interpreted in the device's default time zone by Calendar.
     */
    public static boolean isUnwelcomeTimeOfDay(Context context) {
        return isUnwelcomeTimeOfDay(context, System.currentTimeMillis());
    }

    // True outside the night hours.
    public static boolean isUnwelcomeTimeOfDay(Context context, long timeMillis) {
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(timeMillis);

            calendar.setTime(date);
            // HOUR_OF_DAY is the local 24-hour clock hour, 0 to 23.
            long hour = calendar.get(calendar.HOUR_OF_DAY);

            long nightBegin = V4options.longValue(
                    context, "--updater_night_hours_begin", UPDATER_NIGHT_HOURS_BEGIN);
            long nightEnd = V4options.longValue(
                    context, "--updater_night_hours_end", UPDATER_NIGHT_HOURS_END);

            // Night is [begin, end). With the defaults 0 and 6, hour 3 gives false and hours 6 or
            // 23 give true. The range does not wrap past midnight: begin 22 with end 6 makes every
            // hour unwelcome.
            return hour < nightBegin || hour >= nightEnd;
        }
        catch (Throwable e) {
            Log.e(TAG, "isUnwelcomeTimeOfDay exception: ", e);
        }

        // On failure the time is treated as night, so this gate does not block.
        return false;
    }

    public static boolean hasEnoughBatteryToStart(Context context) {
        try {
            // An option value of 0 or below turns the battery check off entirely.
            long threshold = V4options.longValue(context, "--updater_battery", CHARGE_THRESHOLD);

            if (threshold > 0 && !DeviceState.hasPower(context, threshold)) {
                Log.i(TAG, "hasEnoughBatteryToStart: battery is lower than "
                        + threshold + "%");

                return false;
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "hasEnoughBatteryToStart exception: ", e);
        }

        // Reached both when the charge suffices and after any exception, so a failing battery
        // query never blocks a start.
        return true;
    }

    // appForegroundUpdateAllowed.
    // Whether the network type allow to start automatic updates.
    // Automatic updates on low battery level are allowed by this check.
    public static boolean appForegroundUpdateAllowed(Context context)
    {
        try
        {
            // Avoid using roaming mobile connections. Everything else is fine...
            if (DeviceState.isRoaming(context)) {
                Log.i(TAG, "appForegroundUpdateAllowed: roaming network, not allowing.");
                return false;
            }
            else if (!DeviceState.isAnyInternetConnected(context)) {
                Log.i(TAG, "appForegroundUpdateAllowed: no allowed type of network.");
                return false;
            }

            // Any non-roaming connection is enough here, metered or not.
            return true;
        }
        catch (Throwable e) {
            Log.e(TAG, "appForegroundUpdateAllowed exception: ", e);

            return false;
        }
    }

    // appBackgroundUpdateAllowed.
    // Whether an app-triggered update can run currently (in the background),
    // depending on the kind of network connection and user's settings.
    // Automatic updates on low battery level are allowed by this check.
    public static boolean appBackgroundUpdateAllowed(Context context)
    {
        try {
            // The user's choice is read from the settings file on each call.
            boolean mobileNetworkUpdateIsAllowed = isBackgroundUpdateOverMobileEnabled(context);

            // A broad connection is enough if mobile updates are allowed
            // or the network is not metered.
            if (DeviceState.isBroadInternetConnected(context) &&
                (mobileNetworkUpdateIsAllowed || !DeviceState.isActiveNetworkMetered(context))) {
                // Passes on a broad connection that is unmetered, or on any broad connection when
                // mobile updates are enabled; roaming is not checked on this path.
                return true;
            } else if (mobileNetworkUpdateIsAllowed) {
                // Without a qualifying broad connection, users who enabled mobile updates may
                // still update over any non-roaming connection. If the setting is absent and the
                // connection is metered, neither branch passes and the result is false.
                if (DeviceState.isAnyInternetConnected(context) &&
                        !DeviceState.isRoaming(context)) {
                    return true;
                }
            }

            Log.i(TAG, "appBackgroundUpdateAllowed: no allowed type of network.");

            return false;
        }
        catch (Throwable e) {
            Log.e(TAG, "appBackgroundUpdateAllowed exception: ", e);

            return false;
        }
    }

    /**
     * Returns true only when the settings file exists and its first line matches; every other
     * outcome falls through to false.
     */
    private static boolean isBackgroundUpdateOverMobileEnabled(Context context) {
        try {
            File networkFile = new File(context.getFilesDir(), NETWORK_SETTINGS);
            BufferedReader reader = new BufferedReader(
                new FileReader(networkFile));

            String line = reader.readLine();
            reader.close();

            // The first line is accepted when it occurs within MOBILE_NETWORK_SETTINGS as a
            // substring, so "any" qualifies. An empty file makes readLine return null and leaves
            // mobile updates off.
            if (line != null && MOBILE_NETWORK_SETTINGS.contains(line)) {
                return true;
            }
        }
        catch (FileNotFoundException e) {
            Log.i(TAG, "Allowed network config not found, assuming that mobile network update is not allowed.");
        }
        catch (Throwable e) {
            Log.e(TAG, "Exception while reading allowed network config: " + e);
        }

        return false;
    }

    // Whether the update service is not disabled by application options.
    public static boolean isEnabledCheck(Context context) {
        // Any one of three option flags disables updates. checkAndRun records the result as
        // mDisabled, which both blocks the start and suppresses statistics.
        if (V4options.contains(context, "--disable-update-module")
            || V4options.contains(context, "--disable-update")
                || V4options.contains(context, "--unit-tests")) {
            Log.i(TAG, "isEnabledCheck: update service is disabled by application options.");
            return false;
        }

        return true;
    }

    // ecoChecks, the last gate.
    public static void ecoChecks(Context context, StartConditions conditions)
    {
        // Sets only the eco gates on the given conditions and never starts anything; callers
        // decide through canStart.
        try
        {
            // With unfinished foreground downloads, only the foreground network rule applies and
            // the battery gate stays null (clear). Resuming is then allowed on low battery and on
            // metered data, but not while roaming.
            if (UpdateService.unfinishedForegroundDownloadsFlagIsSet(context)) {
                // Download of not all foreground data was finished, so
                // it is necessary to continue it with the same eco checks as the app.
                StartConditions.setEcoBadNetwork(conditions, !appForegroundUpdateAllowed(context));
            }
            else {  // Looks like nothing from foreground left over.
                // Otherwise both the stricter background network rule and the battery threshold
                // apply.
                StartConditions.setEcoBadNetwork(conditions, !appBackgroundUpdateAllowed(context));
                StartConditions.setEcoLowBattery(conditions, !UpdateReceiver.hasEnoughBatteryToStart(context));
            }
        }
        catch (Throwable e) {
            // A throw here leaves any gate not yet set as null, i.e. clear.
            Log.e(TAG, "ecoChecks: exception while checking for network: ", e);
        }

        try
        {
            // The disk check needs the saved VFS path; without it the gate stays null and does not
            // block.
            if (UpdateService.vfsPathSaved(context))
            {
                String path = UpdateService.vfsPath(context);
                if (path != null)
                {
                    // The default for --updater_disk_pc is 100 / 33, which integer division makes
                    // 3; --updater_disk_mb defaults to 100.
                    final boolean enoughSpace = DeviceState.hasEnoughDiskSpace(
                        path,
                        V4options.longValue(context, "--updater_disk_pc", 100 / 33),
                        V4options.longValue(context, "--updater_disk_mb", 100));

                    StartConditions.setEcoLowDownloadsSpace(conditions, !enoughSpace);

                    if (!enoughSpace)
                        Log.i(TAG, "ecoChecks: free disk space is running low.");
                }
            }
            else
                Log.i(TAG, "ecoChecks: we don't have VFS path file. Skipping free disk space check.");
        }
        catch (Throwable e) {
            Log.e(TAG, "ecoChecks: exception while checking free disk space: ", e);

            // Unlike the network and storage checks, a failure here blocks the start.
            StartConditions.setEcoLowDownloadsSpace(conditions, true);
        }

        // The system low-storage state is consulted only before Android O; on O and later this
        // gate stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            try
            {
                final boolean lowOnStorage = DeviceState.storageLow(context);

                StartConditions.setEcoLowStorage(conditions, lowOnStorage);

                if (lowOnStorage)
                    Log.i(TAG, "ecoChecks: the device is running low on storage.");
            }
            catch (Throwable e) {
                Log.e(TAG, "ecoChecks: exception while checking for low storage state: ", e);

                // Don't set the flag here and continue the update.
            }
        }

        Log.i(TAG, "ecoChecks successfully passed, good to go.");
    }

    /**
     * Handles application-requested starts. It skips the option, history and time-of-day gates and
     * starts the service only to resume unfinished foreground downloads.
     */
    private static void startUpdateServiceWithEcoChecksOnly(Context context) {
        try
        {
            // The first log call below sends a payload that holds just this runner, since no gate
            // is set yet.
            StartConditions startConds = new StartConditions("application");

            // Record the start request before the eco checks.
            UpdaterStatisticsV2.logAutostartCheck(context, startConds.toJson(), true);

            ecoChecks(context, startConds);  // Eco check ONLY, no other gates.
            final boolean okToStart = startConds.canStart();

            // mDisabled is never set on this path, so recording always proceeds.
            if (startConds.shouldRecordToStatistics())
                UpdaterStatisticsV2.logAutostartCheck(context, startConds.toJson(), okToStart);

            // A failed check sets a retry alarm instead of starting the service.
            if (!okToStart) {
                // Do try again later in the future.
                UpdateService.setAlarm(context, 1);
            }

            // The options check runs after the eco checks, so its result is not part of the
            // recorded conditions.
            final boolean okToRun = UpdateReceiver.isEnabledCheck(context);
            final boolean hasForegroundTasks = UpdateService.unfinishedForegroundDownloadsFlagIsSet(context);

            // The service is started only when all three hold.
            if (okToStart && okToRun && hasForegroundTasks) {
                Log.i(TAG, "Starting update service to resume foreground downloads...");
                UpdateReceiver.startUpdateService(context);
            } else
                Log.i(TAG, "Not auto-starting update service. Eco check: " + okToStart
                    + ", enabled: " + okToRun
                    + ", has foreground tasks: " + hasForegroundTasks);
        }
        catch (Throwable e) {
            Log.e(TAG, "startUpdateServiceWithEcoChecksOnly excepion: ", e);
        }
    }

    private static void startUpdateServiceWithoutChecks(Context context) {
        try
        {
            // No checks are run; the service is started anyway.
            StartConditions startConds = new StartConditions("application");

            // The recorded JSON holds only the runner, since no gate is evaluated.
            UpdaterStatisticsV2.logAutostartCheck(context, startConds.toJson(), true);

            UpdateReceiver.startUpdateService(context);
        }
        catch (Throwable e) {
            Log.e(TAG, "startUpdateServiceWithoutChecks excepion: ", e);
        }
    }

    /**
     * Stores the wall-clock abort time under LAST_ABORT_KEY, after which abortedRecently blocks
     * automatic starts for the abort pause. apply writes asynchronously.
     */
    public static void recordAbortTime(Context context) {
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(
                "update_service", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = prefs.edit();

            long timeMillis = System.currentTimeMillis();
            editor.putLong(LAST_ABORT_KEY, timeMillis);
            editor.apply();
        }
        catch (Throwable e) {
            Log.e(TAG, "Exception in recordAbortTime: ", e);
        }
    }

    // Reads the PID from the lock file; 0 on failure.
    private static int getLockerPid(String pidfile) {
        // Reads the lock file's first line as a decimal PID; surrounding whitespace is allowed.
        try {
            // Every rejected case throws into the single catch, so the caller sees 0. A PID equal
            // to this process's own is rejected, so this process is never selected for killing
            // here.
            if (pidfile == null || pidfile.isEmpty())
                throw new Exception("No PID file name supplied.");

            BufferedReader reader = new BufferedReader(new FileReader(pidfile));
            String str = reader.readLine();

            if (str != null && !str.isEmpty()) {
                int pid = Integer.parseInt(str.trim());

                if (pid == android.os.Process.myPid())
                    throw new Exception("Locker PID is the same as mine: " + pid);
                else if (pid == 0)
                    throw new Exception("Zero PID in the file.");
                else
                    Log.i(TAG, "getLockerPid: PID=" + pid);

                return pid;
            }
            else
                throw new Exception("Failed to read a line from the PID file.");
        } catch (Throwable e) {
            Log.e(TAG, "getLockerPid exception: ", e);
        }

        return 0;
    }

    /**
     * Returns true once killProcess returned without throwing; whether the process actually ended
     * is not checked. 0 is refused because it is getLockerPid's failure value.
     */
    private static boolean kill(int pid)
    {
        if (pid == 0) {
            Log.e(TAG, "kill: pid should not be 0!");
            return false;
        }

        try {
            android.os.Process.killProcess(pid);
            Log.i(TAG, "kill: shot " + pid);
            return true;
        }
        catch (Throwable e) {
            Log.e(TAG, "kill: exception while killing " + pid + ": ", e);
        }

        return false;
    }

    /**
     * Tries two strategies. First it kills the running process named "<package>:service" without
     * further checks. Otherwise it uses the PID from the lock file, unless that PID belongs to a
     * process whose name contains ":car". In every case a job, or failing that an alarm, is then
     * requested, and the return value tells whether a kill call was made.
     */
    public static boolean killUpdateService(Context context, String pidfile)
    {
        boolean killed = false;

        try
        {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> procInfos =
                activityManager.getRunningAppProcesses();
            String serviceProcName = context.getPackageName() + ":service";

            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals(serviceProcName)) {
                    // This should be the update service's process.
                    // Just kill it without asking any questions.
                    int pid = procInfos.get(i).pid;
                    Log.i(TAG, "killUpdateService: killing PID " + pid
                             + " with process name " + serviceProcName);
                    android.os.Process.killProcess(pid);
                    killed = true;
                    break;
                }
            }

            if (!killed) {
                // Fall back to the PID recorded in the lock file.
                int pid = getLockerPid(pidfile);
                Log.i(TAG, "killUpdateService: locker PID = " + pid);

                Log.w(TAG, "killUpdateService: process with name \"" + serviceProcName
                        + "\" was not found.");
                Log.i(TAG, "....killUpdateService: my process name: \"" +
                         ProcessInfo.getProcessName(context) + "\".");

                // This loop only logs related processes and vets the lock-file PID; it kills
                // nothing itself.
                for (int i = 0; i < procInfos.size(); i++) {
                    String procName = procInfos.get(i).processName;
                    int procPid = procInfos.get(i).pid;

                    if (procName.contains("selranex") || procName.contains("dgis")) {
                        Log.i(TAG, "....killUpdateService: seen selranex process \""
                            + procName + "\" with PID " + procPid);
                    }

                    // If the lock-file PID matches a ":car" process, zeroing it prevents the kill
                    // below.
                    if (procName.contains(":car") && pid == procPid) {
                        // Avoid killing the car process.
                        Log.e(TAG, "....killUpdateService: avoid killing car process!");
                        pid = 0;
                    }
                }

                if (pid != 0) {
                    Log.e(TAG, "....killUpdateService: killing PID " + pid);
                    killed = kill(pid);
                }
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "killUpdateService: failed to kill the update service: " + e);
        }

        try {
            // Runs even when killing failed or threw.
            if (!scheduleJob(context))
                UpdateService.setAlarm(context, 2);
        }
        catch (Throwable e) {
            Log.e(TAG, "killUpdateService: failed to set alarm: " + e);
        }

        return killed;
    }

    /**
     * Broadcasts one of the two explicit actions that onReceive handles first, restricted to this
     * package.
     */
    public static void sendStartUpdateService(Context context, boolean withEcoChecks)
    {
        try
        {
            Intent startIntent = new Intent(withEcoChecks ?
                START_UPDATE_SERVICE_ECO_CHECKS_ACTION : START_UPDATE_SERVICE_NO_CHECKS_ACTION);
            // Deliver only within this application.
            startIntent.setPackage(context.getPackageName());
            context.sendBroadcast(startIntent);
        }
        catch (Throwable e) {
            Log.e(TAG, "sendStartUpdateService exception: ", e);
        }
    }

    /**
     * Every gate is evaluated even after an earlier one has failed, so the statistics record
     * carries the whole picture. Returns true only when a service start was requested;
     * extraReasons makes a failed check set a retry alarm.
     */
    public static boolean checkAndRun(Context context, boolean extraReasons, String runner)
    {
        try {
            Context appContext = context.getApplicationContext();

            if (appContext == null) {
                Log.e(TAG, "Application context is null!");
                return false;
            }

            // Make sure we don't use stale values of command-line options.
            V4options.forget();

            StartConditions conditions = new StartConditions(runner);

            StartConditions.setDisabled(conditions, !isEnabledCheck(appContext));

            if (StartConditions.getDisabled(conditions)) {
                Log.i(TAG, "checkAndRun: disabled by command-line options.");
            }

            StartConditions.setAbortedRecently(conditions, abortedRecently(appContext));

            if (StartConditions.getAbortedRecently(conditions))
                Log.i(TAG, "checkAndRun: aborted recently.");

            StartConditions.setUpdatedRecently(conditions, updatedRecently(appContext));

            if (StartConditions.getUpdatedRecently(conditions))
                Log.i(TAG, "checkAndRun: updated recently.");

            // Daytime is blocked only when both conditions hold. One day after a success, 14:00
            // blocks and 03:00 does not; four days after, 14:00 does not block either.
            StartConditions.setAvoidingDaytime(conditions,
                isUnwelcomeTimeOfDay(appContext) && updatedNotSoLongAgoWaitForNight(appContext));

            if (StartConditions.getAvoidingDaytime(conditions)) {
                Log.i(TAG, "checkAndRun: this an unwelcome time of day,"
                         + " and I already updated not so long ago.");
            }

            // Finally, eco checks...
            UpdateReceiver.ecoChecks(appContext, conditions);

            // A true value in any evaluated gate, including mDisabled, makes this false.
            boolean okToStart = conditions.canStart();

            // Report the check to the statistics.
            if (conditions.shouldRecordToStatistics())
                UpdaterStatisticsV2.logAutostartCheck(appContext, conditions.toJson(), okToStart);

            if (!okToStart)
            {
                Log.i(TAG, "checkAndRun: not starting the update service.");

                // Try again later if requested.
                if (extraReasons)
                    UpdateService.setAlarm(appContext, 1);

                return false;
            }

            Log.i(TAG, "checkAndRun: starting the update service...");

            startUpdateService(appContext);

            return true;
        }
        catch (Throwable e) {
            Log.e(TAG, "checkAndRun exception: ", e);
        }

        return false;
    }

    /**
     * On Android O and later, a background app must start the service with startForegroundService,
     * and the platform then requires the service to call startForeground promptly. Earlier
     * releases use startService.
     */
    public static void startUpdateService(Context appContext)
    {
        try {
            Intent serviceIntent = new Intent(appContext, UpdateService.class);
            serviceIntent.putExtra("GoodIntent", true);
            serviceIntent.setPackage(appContext.getPackageName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(serviceIntent);
            }
            else {
                appContext.startService(serviceIntent);
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "Failed to start update service: " + e);
        }
    }

    // Returns whether the update job was scheduled.
    public static boolean scheduleJob(Context context) {
        // Returns whether the update job was scheduled; exceptions yield false.
        try
        {
            // The trace section is closed in finally, so it ends both after the return and after
            // an exception.
            GrymTrace.beginSection("UpdateReceiver.scheduleJob");

            return UpdateJobService.scheduleJobAPI21Plus(context);
        }
        catch (Throwable e) {
            Log.e(TAG, "Exception in scheduleJob: ", e);
        }
        finally {
            GrymTrace.endSection();
        }

        return false;
    }

    /**
     * Stops the service and, like killUpdateService, then requests a job or an alarm so updates
     * are scheduled again.
     */
    public static void stopUpdateService(Context context)
    {
        try
        {
            Intent stopIntent = new Intent(context, UpdateService.class);
            // Address only this application's service.
            stopIntent.setPackage(context.getPackageName());
            context.stopService(stopIntent);
        }
        catch (Throwable e) {
            Log.e(TAG, "stopUpdateService: failed to stop the update service: " + e);
        }

        try {
            // Runs even if stopping the service threw.
            if (!scheduleJob(context))
                UpdateService.setAlarm(context, 2);
        }
        catch (Throwable e) {
            Log.e(TAG, "stopUpdateService: failed to set alarm: " + e);
        }
    }
}

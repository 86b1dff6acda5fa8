/*
 * Records background update runs as two-step journal sessions in updater_journals and reports them
 * with scheduler diagnostics. logAutostartCheck opens a session from the check result plus device
 * info, closing it at once when the check failed; logRunResult adds the outcome to the still open
 * session and closes it. processLogs drains stored sessions and attaches environment info computed
 * at call time. All three are synchronized on the class, which keeps these steps from interleaving
 * on the shared journal.
 */
package ru.selranex.statistic;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import ru.selranex.dgismobile.UpdateJobService;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.AutostartSettings;

public class UpdaterStatisticsV2 {
    private static final String TAG = "Grym/UpdaterStatsV2";
    private static final int MAX_LOGGED_SESSIONS = 100;
    private static final EventJournal mJournal = new EventJournal("updater_journals", TAG + "/EJ", MAX_LOGGED_SESSIONS);

    private static JSONObject backgroundUpdateEnvironmentInfo(final Context context) {
        try {
            JSONObject environmentInfo = new JSONObject();
            // A non-negative index means the device's autostart settings are among the known ones.
            boolean knownAutoStartSettings = AutostartSettings.autostartSettingsIndex(context) >= 0;
            environmentInfo.put("knownAutoStartSettings", knownAutoStartSettings);
            long jobScheduleTime = UpdateJobService.getFirstJobScheduleTime(context);
            long now = System.currentTimeMillis();
            // Expect a run if the job was scheduled longer than the max interval plus one day ago.
            boolean expectedJobSchedulerRun = jobScheduleTime > 0 && (now - jobScheduleTime) > UpdateJobService.MAX_EXPECTED_INTERVAL_MS + 86400000L;
            environmentInfo.put("expectedJobSchedulerRun", expectedJobSchedulerRun);

            long timePassedSinceLastJobMs = UpdateJobService.getTimePassedSinceLastJobMs(context, false);
            boolean isJobSchedulerBroken = false;
            if (expectedJobSchedulerRun) {
                // The pong value is included only when positive.
                if (timePassedSinceLastJobMs > 0) {
                    environmentInfo.put("jobSchedulerPong", timePassedSinceLastJobMs);
                }
                // Brokenness is checked and reported only when a run was expected.
                isJobSchedulerBroken = UpdateJobService.isJobSchedulerBroken(context);
                environmentInfo.put("jobSchedulerBroken", isJobSchedulerBroken);
            }

            Log.i(TAG, "backgroundUpdateEnvironmentInfo: SDK=" + Build.VERSION.SDK_INT +
                    ", now=" + now + ", scheduleTime=" + jobScheduleTime + ", known autostart settings=" + knownAutoStartSettings +
                    ", pong=" + timePassedSinceLastJobMs + ", isBroken=" + isJobSchedulerBroken);
            return environmentInfo;

        } catch (Throwable e) {
            Log.e(TAG, "backgroundUpdateEnvironmentInfo exception: ", e);
        }

        // Callers treat null as no environment info.
        return null;
    }

    /** Starts a logging session with the autostart check result.
     *
     * @param checkResult The update check result
     * @param passed If false, the check must have failed and the session will be finished.
     */
    public static synchronized void logAutostartCheck(final Context context,
                                                      JSONObject checkResult, boolean passed) {
        try {
            // A null checkResult throws here, before any session is started.
            Log.i(TAG, "logAutostartCheck: passed=" + passed + ": " + checkResult.toString());

            // The checkResult object itself becomes the session, so keys added later also appear
            // in it.
            mJournal.startSession(context, checkResult);
            mJournal.insertDeviceInfo(context);

            // A passed check leaves the session open for logRunResult to finish.
            if (!passed) {
                mJournal.endSession(context);
            }

        } catch (Throwable e) {
            Log.e(TAG, "logAutostartCheck exception: ", e);
        }
    }

    /**
     * Adds the run result, if there's a session open (if not, does nothing), adds the error
     * string and finishes the session.
     *
     * @param resultString Run result
     * @param errorString Optional error message
     */
    public static synchronized void logRunResult(final Context context, final String resultString, final String errorString)
    {
        try {
            Log.i(TAG, "logRunResult: " + resultString + ", reason: " + (errorString == null ? "(null)" : errorString));
            JSONObject jRunResult = mJournal.sessionData();
            // Null when no check opened a session or it was already ended, so a run result alone
            // is never written.
            if (jRunResult == null) {
                Log.i(TAG, "logRunResult: not logging without autostart check info.");
                return;
            }
            jRunResult.put("result", resultString);
            // Empty error strings are treated like null and not recorded.
            if (errorString != null && !errorString.isEmpty()) {
                jRunResult.put("errorReason", errorString);
            }
            mJournal.endSession(context);
        } catch (Throwable e) {
            Log.e(TAG, "logRunResult exception: ", e);
        }
    }

    /**
     * Parses all logs.
     *
     * @return JSON string with logs.
     */
    public static synchronized String processLogs(final Context context) {
        try {

            JSONObject jsonLogs = mJournal.processLogs(context);

            JSONObject environmentInfo = backgroundUpdateEnvironmentInfo(context);
            if (environmentInfo != null) {
                // A null jsonLogs makes this throw, so the method returns null.
                jsonLogs.put("environmentInfo", environmentInfo);
            }

            return jsonLogs.toString();

        } catch (Throwable e) {
            Log.e(TAG, "processLogs exception: ", e);
        }

        return null;

    }


}

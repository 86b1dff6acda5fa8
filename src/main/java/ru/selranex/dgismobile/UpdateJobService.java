/*
 * Schedules and runs the Android JobScheduler jobs that trigger the updater, and keeps timestamps
 * in a private SharedPreferences file so other code can judge whether the scheduler is actually
 * delivering jobs. scheduleJobAPI21Plus records the scheduling time, cancels duplicated pending
 * jobs, then registers two periodic updater jobs (ids 1 and 2) and a periodic pong job. When the
 * system starts a job, onStartJob records its start time and then stops early for pong runs,
 * near-duplicate runs, an already running UpdateService or a qualifying midnight run; otherwise it
 * hands off to UpdateReceiver.checkAndRun. isJobSchedulerBroken and getTimePassedSinceLastJobMs
 * read those timestamps back, and all of them are wall-clock values from System.currentTimeMillis.
 */
package ru.selranex.dgismobile;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class UpdateJobService extends JobService {
    private static final long ANDROID5_REBOOT_JOBSCHEDULER_RECOVERY_INTERVAL_HOURS = 48;
    private static final String TAG = "Grym/UpdateJobService";
    /**
     * Duplicate-start window used by onStartJob: if the previous updater start was 0 to 4999 ms
     * earlier, the new start does no update work.
     */
    private static final long UPDATER_DOUBLE_JOB_PROTECTION_INTERVAL_MS = 5000;
    /**
     * Default period of the any-network job, 6 hours; buildUpdaterJobInfo lets the
     * "--updater-period-mins" option replace it.
     */
    private static final long JOB_ANY_NETWORK_INTERVAL_MINS = 360;
    /**
     * Default period of the unmetered job, 4 hours; it can also be replaced by the
     * "--updater-period-mins" option.
     */
    private static final long JOB_UNMETERED_NETWORK_INTERVAL_MINS = 240;
    /**
     * The one-shot ids differ from 1 and 2, so scheduling them never replaces the periodic updater
     * jobs.
     */
    private static final int JOBSERVICE_UPDATER_SINGLESHOT_ANY_NETWORK_JOB_ID = 6;
    private static final int JOBSERVICE_UPDATER_SINGLESHOT_UNMETERED_NETWORK_JOB_ID = 5;
    private static final String UPDATEJOBSERVICE_JOB_FIRST_SCHEDULING_TIME_KEY = "first_scheduling_time";
    private static final String UPDATEJOBSERVICE_JOB_LAST_SCHEDULING_TIME_KEY = "last_scheduling_time";
    private static final String UPDATEJOBSERVICE_JOB_TIME_KEY = "last_job_time";
    private static final String PONG_JOB_TIME_KEY = "pong_job_time";
    private static final String UPDATEJOBSERVICE_SETTINGS = "update_job_service";
    /**
     * Built from the default periods only, ignoring the option override: max(360, 240) * 2 * 60 *
     * 1000 = 43,200,000 ms, i.e. 12 hours.
     */
    public static final long MAX_EXPECTED_INTERVAL_MS = Math.max(JOB_ANY_NETWORK_INTERVAL_MINS, JOB_UNMETERED_NETWORK_INTERVAL_MINS) * 2 * 60 * 1000;

    /**
     * Process-wide flags: after the first call of scheduleJobAPI21Plus, later calls in the same
     * process return the cached result without scheduling again, including after a failed first
     * attempt.
     */
    private static boolean sScheduleJobRun = false;
    private static boolean sScheduleJobSuccessful = false;

    /**
     * Returns -1 when nothing was recorded and 0 when reading the preferences throws, so callers
     * treat any value <= 0 as "never scheduled".
     */
    public static long getFirstJobScheduleTime(Context context) {
        try {
            return context.getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE)
                    .getLong(UPDATEJOBSERVICE_JOB_FIRST_SCHEDULING_TIME_KEY, -1);
        } catch (Throwable e) {
            Log.e(TAG, "getFirstJobScheduleTime exception: ", e);
            return 0;
        }
    }

    public static long getLastJobScheduleTime(Context context) {
        try {
            return context.getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE)
                    .getLong(UPDATEJOBSERVICE_JOB_LAST_SCHEDULING_TIME_KEY, -1);
        } catch (Throwable e) {
            Log.e(TAG, "getLastJobScheduleTime exception: ", e);
            return 0;
        }
    }

    /**
     * Unlike the scheduling getters, the default here is 0, so both "never ran" and a read error
     * give 0.
     */
    public static long getLastUpdateJobStartTime(Context context) {
        try {
            return context.getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE)
                    .getLong(UPDATEJOBSERVICE_JOB_TIME_KEY, 0);
        } catch (Throwable e) {
            Log.e(TAG, "getLastUpdateJobStartTime exception: ", e);
            return 0;
        }
    }

    /**
     * Returns the older of the two start times when both exist. Example: update=1000, pong=800
     * gives 800; update=1000, pong=0 gives 1000; update=0, pong=800 gives 0, because 800 < 0 is
     * false.
     */
    private static long getLastAnyJobStartTime(Context context) {
        try {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE);

            long update = prefs.getLong(UPDATEJOBSERVICE_JOB_TIME_KEY, 0);
            long pong = prefs.getLong(PONG_JOB_TIME_KEY, 0);

            if ((pong > 0) && (pong < update))
                return pong;

            return update;
        } catch (Throwable e) {
            Log.e(TAG, "getLastAnyJobStartTime exception: ", e);
            return 0;
        }
    }

    /**
     * anyJob picks the combined pong/updater time instead of the updater time alone. The result is
     * -1 when no start is recorded and 0 when the stored time lies less than a day in the future.
     * A larger future offset is returned as a negative value, for example -172,800,000 for two
     * days ahead.
     */
    public static long getTimePassedSinceLastJobMs(Context context, boolean anyJob) {

        long lastJob = anyJob ? getLastAnyJobStartTime(context) : getLastUpdateJobStartTime(context);

        if (lastJob <= 0) {
            Log.i(TAG, "getTimePassedSinceLastJobMs: never started.");
            return -1;
        }

        long nowMs = System.currentTimeMillis();
        long timePassedMsec = nowMs - lastJob;

        // Small negative gaps are read as a wall-clock adjustment rather than a real future run,
        // so callers get 0 instead of a negative age.
        if ((timePassedMsec < 0) && (timePassedMsec > (-1 * DateUtils.DAY_IN_MILLIS))) {
            Log.w(TAG, "getTimePassedSinceLastJobMs: the last job time is " + timePassedMsec + "ms in the future (clock leap?)");
            timePassedMsec = 0;
        }

        Log.i(TAG, "getTimePassedSinceLastJobMs: returning " + timePassedMsec);
        return timePassedMsec;
    }

    /**
     * Reports true only when Android 12+ power saving is active, or when jobs were first scheduled
     * at least 30 days ago and the older of the pong and updater start times is also more than 30
     * days old. Example: first scheduled 40 days ago and last start 31 days ago gives true.
     * Inconsistent stored times and any exception give false.
     */
    public static boolean isJobSchedulerBroken(Context ctx) {

        try {
            // First, check if the app is in power saving on Android 12+
            // If it is, don't bother checking the scheduler - it can't start any foregound services
            if (isPowerSavingBlockingForegroundServiceStart(ctx)) {
                Log.i(TAG, "isJobSchedulerBroken: app is in power saving state.");
                return true;
            }

            // Captured once so that the 30-day comparisons below all use the same instant.
            long nowMs = System.currentTimeMillis();

            long firstJobScheduleTime = getFirstJobScheduleTime(ctx);
            if (firstJobScheduleTime <= 0) {
                Log.i(TAG, "isJobSchedulerBroken: jobs were never scheduled.");
                return false;
            }

            long lastJobScheduleTime = getLastJobScheduleTime(ctx);
            // A last time earlier than the first means the stored values are inconsistent; the
            // method does not report breakage from such data.
            if (lastJobScheduleTime <= 0 || (lastJobScheduleTime < firstJobScheduleTime)) {
                Log.e(TAG, "isJobSchedulerBroken: bad last job schedule time: first=" + firstJobScheduleTime + ", last=" + lastJobScheduleTime);
                return false;
            }

            // Grace period: jobs may not have had time to run yet, so the scheduler is not judged
            // during the first 30 days.
            if ((nowMs - firstJobScheduleTime) < DateUtils.DAY_IN_MILLIS * 30) {
                Log.i(TAG, "isJobSchedulerBroken: jobs were first scheduled less than 30 days ago.");
                return false;
            }

            long lastAnyJobStartTime = getLastAnyJobStartTime(ctx);
            // Because getLastAnyJobStartTime returns the older timestamp, both the pong and the
            // updater job must have run within 30 days to pass here; a stored 0 never passes.
            if (lastAnyJobStartTime >= 0 && (lastAnyJobStartTime >= nowMs - DateUtils.DAY_IN_MILLIS * 30)) {
                Log.i(TAG, "isJobSchedulerBroken: J.S. seems to be working fine.");
                return false;
            }

            Log.i(TAG, "isJobSchedulerBroken: YES! None of the jobs had run in the expected period.");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "isJobSchedulerBroken exception: ", e);
            return false;
        }
    }

    /**
     * On API 31+ this is true when the package is not exempt from battery optimizations; below API
     * 31, or if PowerManager access throws, it returns false.
     */
    private static boolean isPowerSavingBlockingForegroundServiceStart(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean powerSaving = !pm.isIgnoringBatteryOptimizations(context.getPackageName());
                Log.i(TAG, "Android 12+, power saving: " + powerSaving);
                return powerSaving;
            } catch (Throwable e) {
                Log.e(TAG, "Exception accessing PowerManager: ", e);
            }
        } else {
            Log.i(TAG, "Android < 12 - not detecting power saving settigns.");
        }

        return false;
    }

    /**
     * Counts pending entries for the two periodic updater ids and the pong id; other ids,
     * including the one-shot jobs 5 and 6, are ignored.
     */
    private static void purgeErrorneousAndObsoleteJobs(JobScheduler js) {
        try {
            int pendingAnyNetCount = 0;
            int pendingUnmeteredCount = 0;
            int pendingPongCount = 0;
            for (JobInfo jobInfo : js.getAllPendingJobs()) {
                int id = jobInfo.getId();
                switch (id) {
                    case 1:
                        ++pendingAnyNetCount;
                        break;
                    case 2:
                        ++pendingUnmeteredCount;
                        break;
                    case JobServiceConstants.JOBSERVICE_UPDATER_PONG_JOB_ID:
                        ++pendingPongCount;
                        break;
                    default:
                        break;
                }
            }

            purgeJobId(js, 1, pendingAnyNetCount);
            purgeJobId(js, 2, pendingUnmeteredCount);
            purgeJobId(js, JobServiceConstants.JOBSERVICE_UPDATER_PONG_JOB_ID, pendingPongCount);

        } catch (Throwable e) {
            Log.e(TAG, "purgeErrorneousAndObsoleteJobs exception: ", e);
        }
    }

    /**
     * With a count of 0 or 1 nothing is cancelled, so a single pending job stays. With duplicates,
     * cancel is called once per counted entry, and scheduleJobAPI21Plus schedules the job again
     * right after.
     */
    private static void purgeJobId(JobScheduler js, int jobId, int count) {
        if (count > 1) {
            Log.w(TAG, "purgeJobId: WORKAROUND: Fixing " + count + " hanging job(s) with id " + jobId);
            for (int i = 0; i < count; i++)
                js.cancel(jobId);
        }
    }

    /**
     * The first-scheduling time is written only when it is missing or non-positive, while the
     * last-scheduling time is overwritten on every call; isJobSchedulerBroken relies on first <=
     * last.
     */
    private static void recordJobSchedulingTime(Context context) {
        try {
            SharedPreferences settings = context.getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE);

            long firstJobScheduleTime = settings.getLong(UPDATEJOBSERVICE_JOB_FIRST_SCHEDULING_TIME_KEY, -1);
            long nowMs = System.currentTimeMillis();

            SharedPreferences.Editor editor = settings.edit();
            if (firstJobScheduleTime <= 0) {
                editor.putLong(UPDATEJOBSERVICE_JOB_FIRST_SCHEDULING_TIME_KEY, nowMs);
            }
            editor.putLong(UPDATEJOBSERVICE_JOB_LAST_SCHEDULING_TIME_KEY, nowMs);

            // commit writes synchronously, so the getters see the new times as soon as this
            // returns.
            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, "recordJobSchedulingTime exception: ", e);
        }
    }

    /**
     * synchronized so that concurrent callers in one process cannot both pass the sScheduleJobRun
     * check and schedule twice.
     */
    public static synchronized boolean scheduleJobAPI21Plus(Context context) {
        try {
            if (sScheduleJobRun)
                return sScheduleJobSuccessful;

            // Set before any work, so a later exception or null scheduler still marks the attempt
            // as done and it is not retried in this process.
            sScheduleJobRun = true;

            // Recorded before the scheduler is obtained, so the 30-day clock of
            // isJobSchedulerBroken starts even if scheduling then fails.
            recordJobSchedulingTime(context);

            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (js == null) {
                Log.w(TAG, "scheduleJobAPI21Plus: JobScheduler is null!");
                return false;
            }

            // Duplicates are cancelled first so that the schedule calls below leave exactly one
            // job per id.
            purgeErrorneousAndObsoleteJobs(js);

            // JobScheduler.schedule replaces a pending job with the same id, so repeated app
            // starts across processes do not pile up jobs.
            int schedAnyNet = js.schedule(buildUpdaterJobInfo(context, false));
            int schedUnmetered = js.schedule(buildUpdaterJobInfo(context, true));
            int schedPong = js.schedule(buildPongJobInfo(context));

            // Any non-success result is turned into an exception, logged by the catch below, and
            // the method returns false with sScheduleJobSuccessful left false.
            if ( schedAnyNet != JobScheduler.RESULT_SUCCESS
                    || schedUnmetered != JobScheduler.RESULT_SUCCESS
                    || schedPong != JobScheduler.RESULT_SUCCESS )
                throw new Exception("scheduleJobAPI21Plus: failed to schedule the jobs, results: " + schedAnyNet + ", " + schedUnmetered + ", " + schedPong);

            Log.i(TAG, "scheduleJobAPI21Plus: scheduled the jobs.");
            sScheduleJobSuccessful = true;
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "scheduleJobAPI21Plus IllegalArgumentException exception: " + e);
        } catch (Throwable e) {
            Log.e(TAG, "scheduleJobAPI21Plus exception: ", e);
        }
        return false;
    }

    /**
     * The pong job is persisted across reboots and has no network, idle or battery constraints.
     * onStartJob only records its start time, which feeds getLastAnyJobStartTime and so
     * isJobSchedulerBroken.
     */
    private static JobInfo buildPongJobInfo(Context context) {
        JobInfo.Builder b = new JobInfo.Builder(
                JobServiceConstants.JOBSERVICE_UPDATER_PONG_JOB_ID,
                new ComponentName(context.getPackageName(), UpdateJobService.class.getName()));

        // just schedule it four times in 12 days and forget it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N+, flex equal to the 3-day interval lets the system run it anywhere
            // inside each period.
            b.setPeriodic(DateUtils.DAY_IN_MILLIS * 3, DateUtils.DAY_IN_MILLIS * 3).setPersisted(true);
        } else {
            b.setPeriodic(DateUtils.DAY_IN_MILLIS * 3).setPersisted(true);
        }
        return b.build();
    }

    /**
     * An instance method because it uses the running service's application context, so it can only
     * be called while a job is being handled. The job is not persisted, so a reboot drops it. The
     * override deadline lets the system start it at maxDelay even if the network or idle
     * constraints are still unmet.
     */
    private JobInfo buildSingleShotUpdaterJob(boolean requiresUnmetered, long minDelay, long maxDelay) {
        JobInfo.Builder builder = new JobInfo.Builder(
                requiresUnmetered ? JOBSERVICE_UPDATER_SINGLESHOT_UNMETERED_NETWORK_JOB_ID : JOBSERVICE_UPDATER_SINGLESHOT_ANY_NETWORK_JOB_ID,
                new ComponentName(getApplicationContext().getPackageName(), UpdateJobService.class.getName()))
                .setRequiredNetworkType(requiredNetworkType(requiresUnmetered))
                .setRequiresDeviceIdle(true)
                .setMinimumLatency(minDelay)
                .setOverrideDeadline(maxDelay);

        // Storage and battery constraints exist only from Android O, so older versions run without
        // them.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O)
            builder.setRequiresStorageNotLow(true).setRequiresBatteryNotLow(true);

        return builder.build();
    }

    /**
     * Uses id 2 for the unmetered job and id 1 for the other; onStartJob and
     * purgeErrorneousAndObsoleteJobs rely on these literal ids.
     */
    private static JobInfo buildUpdaterJobInfo(Context context, boolean requiresUnmetered) {
        JobInfo.Builder builder = new JobInfo.Builder(
                requiresUnmetered ? 2 : 1,
                new ComponentName(context.getPackageName(), UpdateJobService.class.getName()));

        long updaterPeriodMins = V4options.longValue(context, "--updater-period-mins", requiresUnmetered ? JOB_UNMETERED_NETWORK_INTERVAL_MINS : JOB_ANY_NETWORK_INTERVAL_MINS);
        // Example: the unmetered default of 240 minutes becomes 14,400,000 ms.
        long intervalMillis = TimeUnit.MILLISECONDS.convert(updaterPeriodMins, TimeUnit.MINUTES);

        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.N) {
            Log.i(TAG, "scheduleJob: getMinPeriodMillis = " + JobInfo.getMinPeriodMillis() + ", getMinFlexMillis = " + JobInfo.getMinFlexMillis() + ", intervalMillis = " + intervalMillis);
            // Flex equal to the interval lets each run fall anywhere inside its period, for
            // example anywhere within each 4-hour window for the unmetered job.
            builder.setPeriodic(intervalMillis, intervalMillis).setPersisted(true);
        } else {
            builder.setPeriodic(intervalMillis).setPersisted(true);
        }

        // The unmetered job requires an unmetered network; the other one runs on any
        // network (not roaming on Android N+), every 4 or 6 hours respectively.

        builder.setRequiredNetworkType(requiredNetworkType(requiresUnmetered));
        // Both periodic jobs also wait for the device to be idle.
        builder.setRequiresDeviceIdle(true);

        if (sdkInt >= Build.VERSION_CODES.O)
            builder.setRequiresStorageNotLow(true).setRequiresBatteryNotLow(true);

        // we're using a new flags on Android 9+ (prefetch)
        if (sdkInt >= Build.VERSION_CODES.P) {
            builder.setPrefetch(true);
            // Declares about 52,428,800 bytes of expected download and 10,240 bytes of upload, so
            // the system can plan the prefetch job's network use.
            builder.setEstimatedNetworkBytes(50 * 1024 * 1024, 10 * 1024);

            NetworkRequest.Builder networkRequest = new NetworkRequest.Builder();

            if (requiresUnmetered) {
                networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            } else {
                networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
            }

            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Android 9+ jobs additionally require a foreground, uncongested, unrestricted network
            // with internet access. The unmetered job also requires NET_CAPABILITY_NOT_METERED,
            // the other one NET_CAPABILITY_NOT_ROAMING.
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED);
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);

            builder.setRequiredNetwork(networkRequest.build());
        }

        return builder.build();
    }

    /**
     * Returns NETWORK_TYPE_UNMETERED for the unmetered job. The other job gets
     * NETWORK_TYPE_NOT_ROAMING from Android N, where that type exists, and NETWORK_TYPE_ANY below
     * it.
     */
    private static final int requiredNetworkType(boolean requiresUnmetered) {
        int sdkInt = Build.VERSION.SDK_INT;

        int requireType = JobInfo.NETWORK_TYPE_UNMETERED;
        if (!requiresUnmetered) {
            if (sdkInt >= Build.VERSION_CODES.N)
                requireType = JobInfo.NETWORK_TYPE_NOT_ROAMING;
            else
                requireType = JobInfo.NETWORK_TYPE_ANY;
        }
        return requireType;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Log.i(TAG, "onStartJob: id = " + params.getJobId());

            // On Android 12+ we can't start the service in the background if the app is in power saving - don't waste time trying.
            if (isPowerSavingBlockingForegroundServiceStart(getApplicationContext())) {
                Log.i(TAG, "onStartJob: power saving is not disabled, not trying to start service.");
                // Returns before any timestamp is written, so starts blocked this way do not count
                // as job runs for isJobSchedulerBroken.
                return false;
            }

            long nowMs = System.currentTimeMillis();

            SharedPreferences settings = getApplicationContext()
                    .getSharedPreferences(UPDATEJOBSERVICE_SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // The pong job only stamps its own time and never reaches the update logic or the
            // duplicate check.
            if (params.getJobId() == JobServiceConstants.JOBSERVICE_UPDATER_PONG_JOB_ID) {
                editor.putLong(PONG_JOB_TIME_KEY, nowMs);
                editor.commit();
                Log.i(TAG, "onStartJob: updater pong job.");
                return false;
            }

            // The previous start is read before it is overwritten below, so the duplicate check
            // compares against the earlier run.
            long lastJobStartTime = settings.getLong(UPDATEJOBSERVICE_JOB_TIME_KEY, 0);

            // Written before the duplicate check, so skipped runs also refresh the time; each
            // updater id, including one-shots 5 and 6, compares against whichever ran last.
            // Example: id 1 at T, id 2 at T+3000 gives 3000 < 5000, so the second is skipped. A
            // negative gap from a clock change is not treated as a duplicate.
            editor.putLong(UPDATEJOBSERVICE_JOB_TIME_KEY, nowMs);
            editor.commit();

            // Protect against both updater jobs being started within a short interval.
            if (nowMs - lastJobStartTime >= 0 &&
                    nowMs - lastJobStartTime < UPDATER_DOUBLE_JOB_PROTECTION_INTERVAL_MS) {
                Log.i(TAG, "onStartJob: there was a job run in less than " + UPDATER_DOUBLE_JOB_PROTECTION_INTERVAL_MS + " ms ago.");
                return false;
            }

            // If UpdateService is reported as already running, the job ends without triggering
            // another update.
            boolean isRunning = DeviceState.isServiceRunning(getApplicationContext(), UpdateService.class);
            if (isRunning) {
                Log.i(TAG, "onStartJob: the service is already running!");
                return false;
            }

            // On Android 9+ log it if the job is asked to run on a network other than the active one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    Network network = params.getNetwork();
                    if (network != null) {
                        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network activeNetwork = cm.getActiveNetwork();

                        // The exception is caught just below, so a mismatch or a null active
                        // network only produces a log entry and the job continues.
                        if (!activeNetwork.equals(network))
                            throw new Exception("Android 9+: request to run on a non-default network!");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "onStartJob: exception in active network check: ", e);
                }
            }

            // WORKAROUND: when a periodic updater job runs shortly after midnight and there was
            // a successful update recently, schedule one-shot jobs for later in the night instead
            // of updating now.
            try {
                // Ids 1 and 2 are the periodic updater jobs; the one-shot jobs 5 and 6 go straight
                // on to the update check.
                if (params.getJobId() == 1 || params.getJobId() == 2) {
                    // Uses the device's local time zone; the window covers 00:00:00 to 00:10:59
                    // because the minute check is inclusive.
                    Calendar calendar = Calendar.getInstance();
                    if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) <= 10) {
                        Log.i(TAG, "onStartJob: midnight run detected!");

                        // Only when an update succeeded within the last 3 days is the run
                        // deferred; otherwise the update check runs now despite the hour.
                        if (UpdateReceiver.updatedIn(getApplicationContext(), DateUtils.DAY_IN_MILLIS * 3)) {
                            // If scheduling throws, the catch below logs it and control falls
                            // through to the immediate update check, so the run is not lost.
                            scheduleMidnightWorkaroundJobs(calendar);
                            return false;
                        }

                        Log.i(TAG, "onStartJob: skipping midnight workaround because there was no successful update for some time.");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "onStartJob: failed to schedule one-shot night jobs: ", e);
            }

            UpdateReceiver.checkAndRun(getApplicationContext(), false, "jobScheduler");
            Log.i(TAG, "onStartJob: done.");
        } catch (Throwable e) {
            Log.e(TAG, "onStartJob exception: ", e);
        }
        return false;
    }

    /**
     * Throws when the delay window cannot be computed; onStartJob catches this and runs the update
     * check immediately instead.
     */
    private void scheduleMidnightWorkaroundJobs(Calendar calendar) throws Throwable {
        // Schedules two single-shot updater jobs (unmetered and any network) that must
        // run before the end of the "night" interval at 6:00.
        Log.i(TAG, "scheduleMidnightWorkaroundJobs...");

        JobScheduler js = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Milliseconds since local midnight. Example: 00:05:30.250 gives 5 * 60000 + 30 * 1000 +
        // 250 = 330,250 ms.
        long msNow = (calendar.get(Calendar.HOUR_OF_DAY) * 3600*1000) + (calendar.get(Calendar.MINUTE) * 60000) +
                (calendar.get(Calendar.SECOND) * 1000) + calendar.get(Calendar.MILLISECOND);

        long msEnd = 6 * 3600*1000; // end of the night interval at 6:00am

        // the deadline is 15 minutes before the end of the night interval
        long scheduleDelayMax = (msEnd - 15 * 60000 - msNow);

        // random delay of up to two hours to spread the load on the servers
        long scheduleDelayMin = (15 * 1000) + (long)(2 * 3600*1000 * Math.random());

        // Example for 00:05:30.250: max delay = 21,600,000 - 900,000 - 330,250 = 20,369,750 ms,
        // while the min delay falls between 15,000 and 7,215,000 ms, so the window is valid.
        String diagInfo = "Now: " + msNow + "ms, \"night\" end: " + msEnd + "ms, min delay: " + scheduleDelayMin + "ms, max delay: " + scheduleDelayMax;
        Log.i(TAG, "scheduleMidnightWorkaroundJobs: " + diagInfo);

        // Rejects an empty or inverted window and any call at or after 6:00. Within the 00:00 to
        // 00:10 range used by onStartJob the maximum delay stays above five hours, so this should
        // not trigger there.
        if (scheduleDelayMin > scheduleDelayMax || scheduleDelayMin <= 0 || msNow >= msEnd)
            throw new RuntimeException("Workaround timer delays calculation failed: " + diagInfo);

        // The unmetered one-shot job uses id 5 and the any-network one id 6 (3 is the pong job
        // and 4 the pull-push job), so neither replaces another job.
        js.schedule(buildSingleShotUpdaterJob(true, scheduleDelayMin, scheduleDelayMax));
        // Both one-shot jobs share the same delay window; each keeps its own network constraint,
        // and the duplicate check in onStartJob skips the second if it starts within 5 seconds of
        // the first.
        js.schedule(buildSingleShotUpdaterJob(false, scheduleDelayMin, scheduleDelayMax));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // Returning false asks the system not to reschedule a stopped job; the periodic jobs come
        // back on their next period anyway.
        return false;
    }

}

/*
 * Runs a native updater on a background thread inside an Android service, then schedules the next
 * run and records the outcome. onStartCommand filters each incoming intent. It handles a timeout
 * signal, notification commands, network-state pokes, foreground toggles and starts that lack the
 * GoodIntent extra. It then reads the VFS directory path, loads the native library and starts a
 * worker thread that calls updaterMain. When updaterMain returns, the worker schedules the next
 * job or alarm, stores the completion or abort time in shared preferences, logs statistics and
 * stops the service. The nativeRunning and nativeThreadWorking flags are shared between that
 * worker, the instance lock and onDestroy, which aborts the native run, waits briefly and then
 * ends the process.
 */
package ru.selranex.dgismobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.selranex.generated.AppVersion;
import ru.selranex.logging.Log;
import ru.selranex.statistic.UpdaterStatisticsV2;

public class UpdateService extends Service {
    /**
     * Request code for the alarm PendingIntent; because every setAlarmTo call uses the same code
     * and target, each new alarm replaces the previous one instead of adding a second.
     */
    private static final int ID_ALARM_MANAGER = 10;
    private static final String TAG = "Grym/UpdateService";

    /**
     * Set once a start has passed every check in onStartCommand and never reset, so later starts
     * on the same instance only route commands to the running update.
     */
    private boolean isRunning = false;
    /**
     * Written through setNativeRunning; callUpdaterAbort and the ShouldCheckNetworkState path call
     * into native code only while it is true, and both read it under the instance lock.
     */
    private volatile boolean nativeRunning = false;
    /**
     * True from just before the worker thread starts until it has finished its post-processing;
     * onDestroy polls it to decide whether to wait.
     */
    private volatile boolean nativeThreadWorking = false;

    /**
     * Shared preferences file holding the last successful update and last abort timestamps.
     */
    public static final String SETTINGS = "update_service";
    private static final String VFS_SETTINGS = "vfs_path";

    /**
     * Returned from every onStartCommand path, so the system may recreate the service after
     * killing it, in which case the intent may be null.
     */
    private static final int cServiceStartMode = START_STICKY;
    /**
     * Delay after a failed or stopped run, e.g. setAlarm with EXIT_CODE_ERROR fires at now + 4 h.
     */
    private static final int ALARM_RETRY_DATE_PERIOD_HOURS = 4;
    /**
     * Delay after a completed or aborted run, e.g. EXIT_CODE_DONE fires at now + 20 h.
     */
    private static final int ALARM_NORMAL_PERIOD_HOURS = 20;

    /**
     * Result codes of updaterMain; they select the alarm period, the preference key and the
     * statistics label.
     */
    public static final int EXIT_CODE_DONE = 0;
    public static final int EXIT_CODE_ERROR = 1;
    public static final int EXIT_CODE_ABORTED = 2;
    public static final int EXIT_CODE_SERVICE_STOPPED = 3;

    /**
     * Created lazily once per instance and registered at start on API 24 and later to receive
     * CONNECTIVITY_ACTION.
     */
    private UpdateReceiver mAndroid7PlusNetworkReceiver = null;

    /**
     * Blocks the calling worker thread for the whole update and returns one of the EXIT_CODE_
     * values; any other value makes the statistics switch throw.
     */
    private native static int updaterMain(Service instance, Context context, String vfsPath);
    /**
     * Called only through callUpdaterAbort, which checks nativeRunning under the lock first.
     */
    private native static void updaterAbort();
    private native static void shouldCheckNetworkState();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, "onLowMemory");
        // Before stopping, the next attempt is queued as a job, or as a 4 h retry alarm if
        // scheduling the job fails.
        if (!UpdateReceiver.scheduleJob(getApplicationContext()))
            setAlarm(getApplicationContext(), EXIT_CODE_ERROR);
        stopSelf();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "onTrimMemory: level = " + level);
        // Only the two most severe levels stop the service; every other level is just logged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        {
            Log.w(TAG, "onTrimMemory: the device is running low on memory, stopping the update service.");
            if (!UpdateReceiver.scheduleJob(getApplicationContext()))
                setAlarm(getApplicationContext(), EXIT_CODE_ERROR);
            stopSelf();
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: entering...");

        // Signals the native run to return so the worker thread can clear nativeThreadWorking
        // before the wait below.
        callUpdaterAbort();
        UpdateNotification.cleanupAndDisableUpdateNotifications(getApplicationContext());

        if (nativeThreadWorking) {
            Log.i(TAG, "onDestroy: native thread still working.");

            try {
                int numTries = 1;
                int maxTries = 50;
                // Polls up to 50 times with 100 ms sleeps (about 5 s), repeating the abort each
                // time in case the native run set nativeRunning after the first request.
                while (numTries <= maxTries && nativeThreadWorking) {
                    Log.i(TAG, "onDestroy: sleeping #" + numTries);
                    Thread.sleep(100);

                    callUpdaterAbort();

                    numTries += 1;
                }
            }
            catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException while wating for the updaterMain() thread to finish: ", e);
            }

            if (nativeThreadWorking)
                Log.e(TAG, "onDestroy: timed out waiting for the native thread to finish.");
            else
                Log.i(TAG, "onDestroy: native thread finished, good boy.");
        }
        else {
            Log.i(TAG, "onDestroy: native thread is not working.");
        }

        // Guarded so an exception from the superclass cannot skip the process exit below.
        try {
            Log.i(TAG, "onDestroy: calling super...");
            super.onDestroy();
        }
        catch (Throwable e) {
            Log.e(TAG, "onDestroy: exception in calling super: ", e);
        }

        Log.i(TAG, "onDestroy: stopping VM...");
        // Ends the whole process, which also ends a native thread that outlived the wait.
        System.exit(0);

        Log.i(TAG, "onDestroy: exiting.");
    }

    private static void loadLibraries() {
        Log.i(TAG, "Loading libraries...");
        // The library name carries the ABI string from AppVersion.currentABI(); a failure here
        // throws to the caller in onStartCommand.
        System.loadLibrary("v4android_" + AppVersion.currentABI());
        Log.i(TAG, "Loading libraries done.");
    }

    public static void setAlarm(Context context, int updateReceiverStatus) {
        // DONE and ABORTED use the 20 h period; ERROR, SERVICE_STOPPED and any other value use the
        // 4 h retry.
        int periodHours = (updateReceiverStatus == EXIT_CODE_DONE || updateReceiverStatus == EXIT_CODE_ABORTED) ? ALARM_NORMAL_PERIOD_HOURS : ALARM_RETRY_DATE_PERIOD_HOURS;
        setAlarmTo(context, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(periodHours));
    }

    /**
     * Delay is relative to the wall clock, e.g. 60 s gives now + 60000 ms.
     */
    public static void setAlarmInSeconds(Context context, long periodSeconds) {
        setAlarmTo(context, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(periodSeconds));
    }

    /**
     * wakeUpTime is wall-clock milliseconds since the epoch; zero or a negative value cancels the
     * pending alarm instead of setting one.
     */
    public static void setAlarmTo(Context context, long wakeUpTime) {
        try {
            Log.i(TAG, "setAlarmTo: " + wakeUpTime + " (" + ((wakeUpTime >= 0) ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(wakeUpTime)) : "disabled") + ")");
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, UpdateReceiver.class);
            intent.setPackage(context.getPackageName());
            // scheduleJob is invoked here as well; only when it returns false does the broadcast
            // carry UpdateServiceRecheckAlarm.
            if (!UpdateReceiver.scheduleJob(context))
                intent.putExtra("UpdateServiceRecheckAlarm", true);
            intent.putExtra("UpdateServiceAlarm", true);
            // Intent matching ignores extras, so this PendingIntent matches any earlier one with
            // code 10; FLAG_UPDATE_CURRENT refreshes its extras and cancel can find it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_ALARM_MANAGER, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            if (wakeUpTime > 0) {
                // RTC is a non-wakeup alarm, so on a sleeping device it is delivered at the next
                // wake after wakeUpTime.
                manager.set(AlarmManager.RTC, wakeUpTime, pendingIntent);
            }
            else {
                manager.cancel(pendingIntent);
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "setAlarmTo(context, system_time) exception: " + e);
        }
    }

    /**
     * Name of a marker file in the app files directory; only its existence is checked, never its
     * contents.
     */
    private static final String VFS_UNFINISHED_FOREGROUND_DOWNLOADS_FLAG = "have_foreground_downloads";
    /**
     * Reset to UNEXPECTED_ERROR before each run and read by the worker thread after an ERROR
     * result to pick the statistics label.
     */
    public static void setErrorReason(int newErrorReason) {
        errorReason = newErrorReason;
    }
    /**
     * Error reason codes mapped to statistics labels in the worker thread; any other value is
     * reported as "#" plus the number.
     */
    public static final int ERROR_REASON_UNEXPECTED_ERROR = 0;
    public static final int ERROR_REASON_LOST_NETWORK = 1;
    public static final int ERROR_REASON_NO_DOWNLOADS_DIR = 2;
    public static final int ERROR_REASON_DOWNLOADS_DIR_LOCKED = 3;

    private static volatile int errorReason;

    /**
     * Any exception while checking is logged and reported as false.
     */
    public static boolean unfinishedForegroundDownloadsFlagIsSet(Context context) {
        try {
            File file = new File(context.getFilesDir(), VFS_UNFINISHED_FOREGROUND_DOWNLOADS_FLAG);
            return file.exists();
        }
        catch (Throwable e) {
            Log.e(TAG, "unfinishedDownloadsFlag exception: ", e);
        }
        return false;
    }

    /**
     * Returns the first line of the vfs_path file only if it names an existing directory. A
     * missing file, an empty file (readLine gives null, and new File(null) throws), or a path that
     * is not a directory all give null.
     */
    public static String vfsPath(Context context) {
        File file = new File(context.getFilesDir(), VFS_SETTINGS);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String vfsFilePath = reader.readLine();
            File vfsPath = new File(vfsFilePath);
            reader.close();
            if (vfsPath.isDirectory()) {
                Log.i(TAG, "vfs path found: \"" + vfsFilePath + "\"");
                return vfsFilePath;
            }
            Log.e(TAG, "Failed to find vfs path with vfsFilePath = \"" + vfsFilePath + "\"");
        }
        catch (FileNotFoundException e) {
            Log.i(TAG, "Could not get VFS path because the config file was not found.");
        }
        catch (Throwable e) {
            Log.i(TAG, "Could not get VFS path: " + e);
        }
        return null;
    }

    /**
     * Checks only that the file exists; vfsPath may still return null if its contents are not a
     * directory.
     */
    public static boolean vfsPathSaved(Context context) {
        try {
            File file = new File(context.getFilesDir(), VFS_SETTINGS);
            return file.exists();
        }
        catch (Throwable e) {
            Log.e(TAG, "vfsPathSaved exception: ", e);
        }
        return false;
    }

    /**
     * Stores zero under the same key the worker thread writes after a completed run; apply writes
     * to disk asynchronously.
     */
    public static void resetUpdateTime(Context context) {
        Log.i(TAG, "Resetting last successful update time...");
        SharedPreferences preferences = context.getSharedPreferences(UpdateService.SETTINGS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();

        final String name = "update_receiver_last_update";
        editor.putLong(name, 0);
        editor.apply();
    }

    private void sendAutoUpdateCommandToApplication() {
        try {
            Log.i(TAG, "Sending update command to the application...");

            // The broadcast is limited to this package by setPackage; the receiver reads the
            // autoUpdate command from the UpdateNotificationCommand extra.
            Intent intent = new Intent("ru.selranex.dgismobile.AUTOUPDATE_REQUEST");
            intent.setPackage(getApplicationContext().getPackageName());
            String command = "autoUpdate";
            intent.putExtra("UpdateNotificationCommand", command);
            getApplicationContext().sendBroadcast(intent);
        }
        catch (Throwable e) {
            Log.e(TAG, "sendAutoUpdateCommandToApplication exception: ", e);
        }
    }

    /**
     * Synchronized on the instance, the same lock callUpdaterAbort and the ShouldCheckNetworkState
     * path hold, so the flag cannot change between their check and the native call.
     */
    public synchronized void setNativeRunning(boolean running) {
        nativeRunning = running;
    }

    private void callUpdaterAbort() {
        Log.i(TAG, "callUpdaterAbort: entering...");

        // The lock stays held across the native call, so setNativeRunning waits until updaterAbort
        // returns.
        synchronized (this) {
            if (nativeRunning) {
                Log.i(TAG, "callUpdaterAbort: native still working, notifying it to exit....");

                try {
                    updaterAbort();
                }
                catch (Throwable e) {
                    Log.e(TAG,
                            "callUpdaterAbort: exception when calling native updaterAbort(): ",
                            e);

                    // If the native abort throws, notifications are cleared and the process ends,
                    // since the native run cannot be stopped any other way from here.
                    UpdateNotification.cleanupAndDisableUpdateNotifications(getApplicationContext());

                    System.exit(0);
                }
            }
            else {
                Log.i(TAG, "callUpdaterAbort: native app not run or have finished.");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i(TAG, "onStartCommand: running=" + isRunning + ", native_running=" + nativeRunning + ", native_thread=" + nativeThreadWorking);

            // A timeout signal stops the service whether or not an update is running.
            if (intent != null && intent.getBooleanExtra("TimeoutReceived", false)) {
                Log.i(TAG, "Received timeout signal.");
                stopSelf();
                return cServiceStartMode;
            }

            // While running, each intent goes to the first handler whose extra matches and
            // returns; an intent matching none is only logged.
            if (isRunning) {
                if (intent != null) {
                    // Intent from UpdateNotification? Let's pass to notifiaction manager
                    if (intent.getStringExtra("UpdateNotificationCommand") != null)
                    {
                        Log.i(TAG, "Received intent from UpdateNotification.");
                        UpdateNotification.processIntent(getApplicationContext(), intent, true);
                        return cServiceStartMode;
                    }
                    if (intent.getBooleanExtra("ShouldCheckNetworkState", false)) {
                        Log.i(TAG, "[Connection] Received ShouldCheckNetworkState intent.");
                        synchronized (this) {
                            if (nativeRunning) {
                                shouldCheckNetworkState();
                            }
                        }
                        return cServiceStartMode;
                    }
                    // Extra keys are prefixed with the package name; the foreground notification
                    // always uses id 18.
                    Notification foregroundNotification = (Notification) intent.getParcelableExtra(getApplicationContext().getPackageName() + ".StartForegroundNotification");
                    if (foregroundNotification != null) {
                        startForeground(18, foregroundNotification);
                        return cServiceStartMode;
                    }
                    if (intent.getBooleanExtra(getApplicationContext().getPackageName() + ".StopForegroundNotification", false)) {
                        // Removes the foreground notification as well as leaving foreground state.
                        stopForeground(true);
                        UpdateNotification.cleanupHangingNotification(getApplicationContext());
                        return cServiceStartMode;
                    }
                }
                Log.i(TAG, "Service already started.");
                return cServiceStartMode;
            }

            if (intent != null) {
                String command = intent.getStringExtra("UpdateNotificationCommand");
                // Cancel or click commands before any update has started have nothing to act on,
                // so the service stops at once.
                if (command != null && (command.equals("cancel") || command.equals("click"))) {
                    Log.w(TAG, "Got notification command while the service is not running: " + command);
                    stopSelf();
                    return cServiceStartMode;
                }
            }


            // Security:
            // Our own intents carry the "GoodIntent" extra. Intents without it are
            // rejected, unless the app is debuggable.
            if (intent != null && intent.getBooleanExtra("GoodIntent", false) == false) {

                // Debuggable builds are detected from the application flags, not from build
                // configuration.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != ApplicationInfo.FLAG_DEBUGGABLE) {
                    Log.w(TAG, "Got intent to start the service not from the app nor from the receiver. Stopping...");
                    stopSelf();
                    return cServiceStartMode;
                }
                // Additionally block the network status updates from external intents
                if (intent.getBooleanExtra("ShouldCheckNetworkState", false)) {
                    Log.w(TAG, "[Connection] Got ShouldCheckNetworkState while not running. Stopping...");
                    stopSelf();
                    return cServiceStartMode;
                }

                Log.w(TAG, "ACCEPTING EXTERNAL INTENT TO RUN THE SERVICE (DEBUGGABLE MODE)");
            }


            // A null intent, as delivered on a sticky restart, skips the GoodIntent check above
            // and reaches this point. Without a valid VFS path the next normal (20 h) attempt is
            // queued and the service stops.
            final String application_vfs_path = vfsPath(getApplicationContext());
            if (application_vfs_path == null) {
                if (!UpdateReceiver.scheduleJob(getApplicationContext()))
                    setAlarm(getApplicationContext(), EXIT_CODE_DONE);
                stopSelf();
                return cServiceStartMode;
            }

            // Set before the receiver and library load, so if loading fails below the service
            // stops but this instance stays marked as running.
            isRunning = true;

            // From API 24 CONNECTIVITY_ACTION is delivered only to receivers registered at
            // runtime, hence the registration here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    if (mAndroid7PlusNetworkReceiver == null)
                        mAndroid7PlusNetworkReceiver = new UpdateReceiver();

                    // API 34 and later take an explicit export flag; this branch passes
                    // RECEIVER_EXPORTED.
                    if (Build.VERSION.SDK_INT < 34)
                        getApplicationContext().registerReceiver(mAndroid7PlusNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    else
                        getApplicationContext().registerReceiver(mAndroid7PlusNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);

                    Log.i(TAG, "CONNECTIVITY_ACTION receiver registered.");
                }
                catch (Throwable e) {
                    Log.e(TAG, "Exception while registering CONNECTIVITY_ACTION receiver: ", e);
                }
            }

            try {
                loadLibraries();
            }
            catch (Throwable e) {
                Log.e(TAG, "Failed to load native libraries: " + e);
                // A failed library load is reported as an error run with the reason
                // "loadLibraries", and no alarm is set here.
                UpdaterStatisticsV2.logRunResult(getApplicationContext(), "error", "loadLibraries");
                stopSelf();
                return cServiceStartMode;
            }

            // Set before the thread starts, so an onDestroy that arrives before the thread runs
            // still waits for it.
            nativeThreadWorking = true;
            // Clears the reason left by a previous run to UNEXPECTED_ERROR.
            errorReason = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "Native thread: entering...");

                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        int result;
                        try {
                            Log.i(TAG, "Native thread: running updaterMain...");

                            // Blocks until the native updater returns; a Java exception from the
                            // call is treated as EXIT_CODE_ERROR.
                            result = runUpdaterMain(UpdateService.this, getApplicationContext(), application_vfs_path);
                            Log.i(TAG, "Native thread: updaterMain exited without exceptions.");
                        } catch (Throwable e) {
                            Log.e(TAG, "Exception in call to updaterMain() from Java: ", e);
                            result = EXIT_CODE_ERROR;
                        }

                        Log.i(TAG, "Native thread: adjusting alarm...");
                        // The next alarm follows the result, e.g. ERROR gives now + 4 h and DONE
                        // gives now + 20 h.
                        if (!UpdateReceiver.scheduleJob(getApplicationContext()))
                            setAlarm(getApplicationContext(), result);

                        if (result == EXIT_CODE_DONE || result == EXIT_CODE_ABORTED) {
                            Log.i(TAG, "Native thread: recording exit time...");

                            SharedPreferences preferences = getApplicationContext().getSharedPreferences(UpdateService.SETTINGS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = preferences.edit();

                            // DONE writes update_receiver_last_update and ABORTED writes
                            // update_receiver_last_abort; commit writes synchronously and its
                            // result is logged.
                            final String name = result == EXIT_CODE_DONE ? "update_receiver_last_update" : "update_receiver_last_abort";
                            final long currentTime = System.currentTimeMillis();
                            editor.putLong(name, currentTime);
                            boolean commitResult = editor.commit();
                            Log.i(TAG, "Saving operation time as " + name + " with time " + currentTime + ", result: " + commitResult);
                        }

                        final String runResult;
                        switch (result) {
                            case EXIT_CODE_DONE: runResult = "done"; break;
                            case EXIT_CODE_ERROR: runResult = "error"; break;
                            case EXIT_CODE_ABORTED: runResult = "aborted"; break;
                            case EXIT_CODE_SERVICE_STOPPED: runResult = "stopped"; break;
                            // An unknown code throws to the outer catch, which skips statistics
                            // but still falls through to the cleanup below.
                            default: throw new Exception("Invalid updater result code: " + result);
                        }

                        final String runError;
                        if (result == EXIT_CODE_ERROR) {
                            int errorReason = getErrorReason();
                            switch (errorReason) {
                                case ERROR_REASON_UNEXPECTED_ERROR: runError = "unexpected"; break;
                                case ERROR_REASON_LOST_NETWORK: runError = "lostConnection"; break;
                                case ERROR_REASON_NO_DOWNLOADS_DIR: runError = "noDownloadsDir"; break;
                                case ERROR_REASON_DOWNLOADS_DIR_LOCKED: runError = "downloadsDirLocked"; break;
                                // Unknown reasons are labelled by number, e.g. reason 7 becomes
                                // "#7".
                                default: runError = "#" + getErrorReason(); break;
                            }
                        }
                        else {
                            runError = null;
                        }

                        UpdaterStatisticsV2.logRunResult(getApplicationContext(), runResult, runError);

                        if (result == UpdateService.EXIT_CODE_ERROR && getErrorReason() == ERROR_REASON_DOWNLOADS_DIR_LOCKED) {
                            // The downloads directory is locked: ask the application to run the update.
                            sendAutoUpdateCommand(UpdateService.this);
                        }

                    } catch (Throwable e) {
                        Log.e(TAG, "Exception in updaterMain() thread: ", e);
                    }

                    Log.i(TAG, "Native thread: removing working flag...");
                    // Cleared before stopSelf, so the onDestroy that stopSelf triggers sees the
                    // thread as finished and skips the wait loop.
                    nativeThreadWorking = false;

                    try {
                        stopForeground(true);
                    }
                    catch (Throwable e) {
                        Log.e(TAG, "Native thread => stopForeground exception: ", e);
                    }
                    // Runs after stopForeground, whether or not that call threw.
                    UpdateNotification.cleanupHangingNotification(getApplicationContext());

                    try {
                        Log.i(TAG, "Native thread: stopping the service...");
                        stopSelf();
                    } catch (Throwable e) {
                        Log.e(TAG, "Native thread: exception in stopSelf(): ", e);
                        // If the service cannot be stopped normally, the process is ended instead.
                        System.exit(0);
                    }

                    Log.i(TAG, "Native thread: exiting...");
                }
            }).start();
        }
        catch (Throwable e) {
            Log.e(TAG, "UpdateService.onStartCommand exception: ", e);
        }

        return cServiceStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        try {
            Log.i(TAG, "onTaskRemoved");
            // Cancels every notification this app has posted, not only the update ones.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            try {
                stopForeground(true);
            }
            catch (Throwable e) {
                Log.e(TAG, "onTaskRemoved => stopForeground exception: ", e);
            }

            // Schedule a restart of the service in 3 seconds.
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            restartServiceIntent.putExtra("GoodIntent", true);

            // Request code 1 keeps this restart PendingIntent separate from the alarm broadcast
            // that uses code 10.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Elapsed-realtime time, so the 3 s delay does not depend on the wall clock; the
            // restart request carries the GoodIntent extra.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +3000, restartServicePendingIntent);
            Log.i(TAG, "onTaskRemoved: successfully scheduled re-start of the service.");
        }
        catch (Throwable e) {
            Log.e(TAG, "onTaskRemoved exception: ", e);
        }
        super.onTaskRemoved(intent);
    }

    /**
     * Static access to an instance's flag; because the field is volatile, a write from any thread
     * is seen by onDestroy and onStartCommand.
     */
    static void setNativeThreadWorking(UpdateService object, final boolean value) {
        object.nativeThreadWorking = value;
    }

    /**
     * Static pass-through that returns the native result code unchanged.
     */
    static int runUpdaterMain(Service owner, Context context, String application_vfs_path) {
        return updaterMain(owner, context, application_vfs_path);
    }

    static void sendAutoUpdateCommand(UpdateService owner) {
        owner.sendAutoUpdateCommandToApplication();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.w(TAG, "Automatic update service timeout, startId=" + startId + ", fgsType=" + fgsType);
        stopSelf();
    }

    /**
     * Read by the worker thread after updaterMain returns, both to label the error and to decide
     * on the auto-update request.
     */
    static int getErrorReason() {
        return errorReason;
    }
}

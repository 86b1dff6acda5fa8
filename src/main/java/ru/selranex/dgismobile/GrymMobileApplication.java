/*
 * Application class that starts logging, tracing and analytics when the process starts, and
 * answers the tracer library's and WorkManager's configuration requests. Tracer configuration,
 * logging, system info and persisted strings are all handed to one helper object, which is built
 * in the constructor and initialized early in onCreate. The class registers itself for activity
 * lifecycle callbacks, and each callback logs its own method and the activity. A file cleanup step
 * runs on startup and on each activity destruction. Destroying the main activity ends the whole
 * process.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.strictmode.Violation;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.qtproject.qt5.android.bindings.QtApplication;

import ru.selranex.backgroundphotoupload.data.platform.WorkManagerInitializer;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.LogElapsed;
import ru.selranex.qsdk.ProcessInfo;
import ru.selranex.qsdk.V4options;
import ru.selranex.statistic.FabricProvider;
import ru.ok.tracer.HasTracerConfiguration;
import ru.ok.tracer.HasTracerLogger;
import ru.ok.tracer.HasTracerSystemInfo;
import ru.ok.tracer.TracerConfiguration;
import ru.ok.tracer.utils.TracerLoggerDelegate;

public class GrymMobileApplication extends QtApplication
                                   implements Application.ActivityLifecycleCallbacks,
                                              HasTracerConfiguration, HasTracerLogger, HasTracerSystemInfo,
                                              Configuration.Provider
{
    private static final String TAG = "Grym/GrymMobileApplication";

    /**
     * Created in the constructor so that it exists before onCreate. It is only usable after
     * init(...) has been called from onCreate.
     */
    private final GrymMobileApplicationAppTracerHelper mAppTracerHelper;

    public final static LogElapsed log_application_time_ = new LogElapsed("ApplicationTime");

    /**
     * Stays false until onCreate runs. It decides whether the helper starts the tracer explicitly
     * and whether analytics init is skipped.
     */
    private boolean mInServiceProcess = false;

    /**
     * Writes pending key and system-info changes to the storage file. setTracerKey and
     * setTracerSystemInfo change memory only, so this must be called for their values to survive a
     * restart.
     */
    public void commitTracerStrings() {
        mAppTracerHelper.commitTracerStrings();
    }

    @Override
    @NonNull
    public List<TracerConfiguration> getTracerConfiguration() {
        return mAppTracerHelper.getTracerConfiguration();
    }

    @Override
    @NonNull
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads its configuration through Configuration.Provider when it is first
        // used. This returns the shared configuration from WorkManagerInitializer.
        return WorkManagerInitializer.ConfigurationBuilder.getWorkManagerConfiguration();
    }

    @Override
    @NonNull
    public TracerLoggerDelegate getTracerLoggerDelegate() {
        return mAppTracerHelper.getTracerLoggerDelegate();
    }

    @Override
    @NonNull
    public Map<String, String> getTracerSystemInfo() {
        return mAppTracerHelper.getTracerSystemInfo();
    }

    /**
     * Sends the pair to the tracer right away and stores it in the persisted key set, which is
     * capped at 15 entries. Older entries are dropped when a new key would exceed the cap.
     */
    public void setTracerKey(@NonNull String k, @NonNull String v) {
        mAppTracerHelper.setTracerString(k, v, false, true);
    }

    /**
     * Stores the pair only in persisted system info, which is capped at 10 entries. The tracer
     * gets these values later through getTracerSystemInfo rather than immediately.
     */
    public void setTracerSystemInfo(@NonNull String k, @NonNull String v) {
        mAppTracerHelper.setTracerString(k, v, true, false);
    }

    public void setTracerUserId(String userId) {
        mAppTracerHelper.setTracerUserId(userId);
    }

    /**
     * Runs on startup and after every activity is destroyed. Every Throwable is caught and logged,
     * so a failure here never interrupts onCreate or the exit path.
     */
    private void cleanups() {
        // Delete waste file on Huawei JAT-LX1
        try {
            // Only on that one manufacturer/model pair. On other devices the method does nothing.
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.MODEL.equals("JAT-LX1")) {
                File file = new File(getFilesDir() + "/rm_debug.txt");
                if (file.exists()) {
                    Log.i(TAG, "[Cleanup] Found waste file, size: " + file.length());
                    if (!file.delete()) {
                        Log.e(TAG, "[Cleanup] Failed to delete waste file!");
                    }
                } else {
                    Log.i(TAG, "[Cleanup] Waste file not found.");
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "cleanups exception: ", ex);
        }
    }

    /**
     * Registering in the constructor means the lifecycle logging covers every activity, including
     * the first one created.
     */
    public GrymMobileApplication() {
        mAppTracerHelper = new GrymMobileApplicationAppTracerHelper(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onCreate() {
        // Two sections are left open here. The one opened at App.Create is closed last, after the
        // GrymApp.onCreate section, so they nest correctly.
        GrymTrace.beginSection("App.Create");
        GrymTrace.beginSection("GrymApp.LogInit");
        // Logging is set up first so every later step, including failures, can be logged.
        Log.init(this, V4options.devMode(this));
        ru.selranex.androidhelpers.Log.setLogger(Log.class); // Set global logger for Android
        GrymTrace.endSection();

        // Must be known before the helper's init, which starts the tracer explicitly only in the
        // service process.
        mInServiceProcess = ProcessInfo.isInServiceProcess(this);

        GrymTrace.beginSection("GrymApp.AppTracerHelperInit");
        mAppTracerHelper.init(mInServiceProcess);
        GrymTrace.endSection();

        GrymTrace.beginSection("GrymApp.onCreate");
        // Called only after the tracer helper has loaded its stored strings.
        super.onCreate();

        // Analytics start only in the main process. An init failure is logged but does not stop
        // startup.
        if (!mInServiceProcess) {
            try {
                GrymTrace.beginSection("FabricProvider.init");
                FabricProvider.init(this);
            } catch (Throwable ex) {
                Log.e(TAG, "FabricProvider.init exception: " + ex);
            } finally {
                GrymTrace.endSection();
            }
        }

        if (Build.VERSION.SDK_INT >= 30) {
            DeviceState.trackInternetConnection(this);
        }

        // Strict mode: for debugging only
        if (V4options.contains(this, "--strict")) {
            if (Build.VERSION.SDK_INT >= 28) {
                // penaltyListener needs API 28, hence the inner version check. Violations are
                // logged on a dedicated single thread instead of crashing the app.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyListener(
                                Executors.newSingleThreadExecutor(),
                                new StrictMode.OnVmViolationListener() {
                                    @Override
                                    public void onVmViolation(Violation v) {
                                        Log.e(TAG, "VM violation detected:", v);
                                    }
                                }
                        ).build());
            }
        }

        cleanups();

        GrymTrace.endSection();
        GrymTrace.endSection();
        // Started last and outside the traced sections, so its time is not counted in App.Create.
        KoinApplication.start(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        Throwable t = new Throwable();
        // elements[0] is the frame that created the Throwable, which is this callback itself. The
        // logged string is therefore this method's class, name and line.
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // Exceptions from either step are caught and logged, so trimming never throws back to
            // the system.
            super.onTrimMemory(level);

            // The main activity is not notified when running in the update-service process.
            if (!ProcessInfo.isInUpdateServiceProcess(this)) GrymMobileActivity.sendTrimMemory(level);
        } catch (Throwable e) {
            Log.e(TAG, "onTrimMemory exception @ level " + level + ": " + e);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.fillInStackTrace().getStackTrace();
        String caller = elements[0].getClassName() + "." + elements[0].getMethodName() + ":" + elements[0].getLineNumber();
        Log.i(TAG, caller + "; activity = " + activity);

        // Runs before the exit check, so the cleanup also happens just before the process ends.
        cleanups();

        if (activity instanceof GrymMobileActivity) {
            // Terminate the whole process once the main activity is gone
            System.exit(0);
        }
    }
}

/*
 * Wraps one process-wide Crashlytics instance behind static helpers for breadcrumb logs, recorded
 * exceptions, custom keys and the user id. init creates or replaces the shared instance whenever
 * it is given a context other than the one it weakly holds. Every helper goes through
 * getCrashlytics, which yields null, turning the call into a no-op, unless an instance exists and
 * its context is still reachable. log, logError and logException also consult Jurisdiction and
 * skip sending under anonymization, but only once the native side has initialized it.
 */
package ru.selranex.statistic;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.Jurisdiction;
import ru.selranex.qsdk.ProcessInfo;

public class FabricProvider {

    /**
     * Sent as text through toString, e.g. onResume becomes "onResume" under the ACTIVITY_STATE
     * key.
     */
    public enum ActivityState {
        onCreate,
        onStart,
        onResume,
        onResumed,
        onPause,
        onStop,
        onDestroy,
        onDestroyed
    }

    private static final String TAG = "Grym/FabricProvider";

    public static final String KEY_DEEPLINK = "DEEPLINK";
    private static final String KEY_ACTIVITY_STATE = "ACTIVITY_STATE";
    private static final String KEY_ERROR_DIALOG_SHOWN = "ERROR_DIALOG_SHOWN";
    private static final String KEY_CRASHLYTICS_NDK_ENABLED = "ENABLE_CRASHLYTICS_NDK";

    /**
     * volatile so an instance created by init is seen by other threads calling the static helpers.
     */
    private static volatile FabricProvider sInstance;

    /**
     * Held weakly so the provider does not keep the context alive; once it is collected, isValid
     * fails and helpers do nothing until init runs again.
     */
    private WeakReference<Context> mContext = null;
    private FirebaseCrashlytics mCrashlytics = null;

    /**
     * getInstance can throw; init catches that and leaves the shared instance null.
     */
    private FabricProvider(final Context context) {
        mCrashlytics = FirebaseCrashlytics.getInstance();
        Log.i(TAG, "Crashlytics NDK enabled");
        mContext = new WeakReference<>(context);
        mCrashlytics.setCustomKey(KEY_CRASHLYTICS_NDK_ENABLED, true);
    }

    public static void activityInState(ActivityState state) {
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.setCustomKey(KEY_ACTIVITY_STATE, state.toString());
        }
    }

    /**
     * ERROR_DIALOG_SHOWN is set even when logError skips the message because logging is disabled.
     */
    public static void errorDialogShown(String dialogBody) {
        try {
            FirebaseCrashlytics crashlytics = getCrashlytics();
            if (crashlytics != null) {
                logError(dialogBody);
                crashlytics.setCustomKey(KEY_ERROR_DIALOG_SHOWN, true);
            }
        } catch (Throwable e) {
            // Ignore all.
        }
    }

    private static FirebaseCrashlytics getCrashlytics() {
        if (!isValid()) {
            return null;
        }
        return sInstance.mCrashlytics;
    }

    /**
     * Repeated calls with the same context keep the existing instance; a different context, or a
     * held one that was cleared, builds a new one.
     */
    public static void init(final Context context) {
        try {
            if (context == null) {
                return;
            }

            boolean contextUpdate = false;
            if (sInstance == null) {
                contextUpdate = true;
            } else if (sInstance.mContext == null) {
                contextUpdate = true;
            } else if (!context.equals(sInstance.mContext.get())) {
                contextUpdate = true;
            }

            if (contextUpdate) {
                sInstance = new FabricProvider(context);
            }
        } catch (IllegalStateException e) {
            // A failed creation clears any previous instance, so later helper calls do nothing.
            sInstance = null;
            Log.e(TAG, "Can't create FabricProvider in process "
                    + ProcessInfo.getProcessName(context) + " with IllegalStateException: ", e);
        } catch (Throwable e) {
            sInstance = null;
            Log.e(TAG, "Failed to create FabricProvider: ", e);
        }
    }

    /**
     * Defaults to true when there is no instance or context; getCrashlytics then returns null
     * anyway, so nothing is sent.
     */
    private static boolean isLoggingEnabled() {
        do {
            if (sInstance == null) {
                break;
            }
            if (sInstance.mContext == null) {
                break;
            }
            Context context = sInstance.mContext.get();
            if (context == null) {
                break;
            }
            if (!Jurisdiction.isInitializedFromCpp(context)) {
                // Always record if C++ is not initialized.
                return true;
            }
            if (Jurisdiction.anonymize(context)) {
                return false;
            }
        } while (false);
        return true;
    }

    private static boolean isValid() {
        if (sInstance == null) {
            return false;
        }
        if (sInstance.mContext == null) {
            return false;
        }
        if (sInstance.mContext.get() == null) {
            return false;
        }
        return true;
    }

    public static void log(String message) {
        if (isLoggingEnabled()) {
            // Logging enabled, go on
        } else {
            // Logging disabled.
            return;
        }
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.log(message);
        }
    }

    public static void logError(String message) {
        if (isLoggingEnabled()) {
            // Logging enabled, go on
        } else {
            // Logging disabled.
            return;
        }
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.log("E/TAG: " + message);
        }
    }

    /**
     * Same gate as isLoggingEnabled written inline: every break means record, and only the
     * anonymize case returns early.
     */
    public static void logException(Throwable e) {
        do {
            if (sInstance == null) {
                break;
            }
            if (sInstance.mContext == null) {
                break;
            }
            Context context = sInstance.mContext.get();
            if (context == null) {
                break;
            }
            if (!Jurisdiction.isInitializedFromCpp(context)) {
                // Always record if C++ is not initialized.
                break;
            }
            if (Jurisdiction.anonymize(context)) {
                return;
            }
        } while (false);
        // Logging enabled, go on.
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.recordException(e);
        }
    }

    public static void setIdentifier(String identifier) {
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.setUserId(identifier);
        }
    }

    public static void setString(String key, String value) {
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (crashlytics != null) {
            crashlytics.setCustomKey(key, value);
        }
    }
}

/*
 * Lazily creates one process-wide wrapper around Firebase Remote Config and reads string
 * parameters through it. The first getInstance call makes the only creation attempt. The
 * constructor applies the settings and the XML defaults, logs the fetch status and starts an
 * asynchronous fetch, and the fetch listener activates the result. getString and getValue return
 * null whenever there is no wrapper or no Remote Config object. getValue, logStatus and the
 * creation step all lock on the class object.
 */
package ru.selranex.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Date;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.ApiAvailability;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.LogElapsed;
import ru.selranex.qsdk.ProcessInfo;
import ru.selranex.qsdk.V4options;
import ru.selranex.reslib.R;

public class GrymFirebaseConfig {
    private static final String TAG = "GrymFirebaseConfig";
    /**
     * Set after the first getInstance call, whatever its outcome, so creation is attempted once
     * per process. If that attempt met a service process, found no Play Services or threw, later
     * calls keep returning null.
     */
    private static boolean mTriedToCreate = false;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Published under the class lock with double-checked locking; volatile keeps other threads
     * from seeing a partly constructed object through this field.
     */
    private static volatile GrymFirebaseConfig instance;

    public static GrymFirebaseConfig getInstance(Context context) {
        if (! mTriedToCreate) {
            try {
                GrymTrace.beginSection("GrymFirebaseConfig.getInstance");
                // A service process never gets an instance, but mTriedToCreate is still set below,
                // so that process stays without one.
                if (ProcessInfo.isInServiceProcess(context)) {
                    Log.i(TAG, "Not creating in service process");
                } else if (instance == null && ApiAvailability.isGooglePlayServicesAvailable(context)) {
                    synchronized (GrymFirebaseConfig.class) {
                        if (instance == null) {
                            instance = new GrymFirebaseConfig(context);
                            Log.i(TAG, "Instance created");
                        }
                    }
                }
            } catch (Throwable e) {
                // The failure is only logged; instance keeps its previous value, which is null on
                // the first attempt.
                Log.e(TAG,"getInstance exception: " + e);
            } finally {
                GrymTrace.endSection();
            }
            mTriedToCreate = true;
        }
        return instance;
    }

    public static String getString(Context context, String parameterName) {
        try {
            // Passing the application context keeps the singleton from referencing the caller's
            // activity.
            GrymFirebaseConfig instance = getInstance(context.getApplicationContext());
            if (instance != null) {
                return instance.getValue(parameterName);
            }
        } catch (Throwable e) {
            Log.e(TAG,"getString exception: ", e);
        }

        return null;
    }

    private GrymFirebaseConfig(Context context) {
        try {
            LogElapsed elapsed = new LogElapsed(TAG + ":GrymFirebaseConfig");

            boolean developerMode = V4options.devMode(context);
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(developerMode)
                    .build();
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);


            // The XML defaults answer getString until fetched values are activated, and they also
            // cover keys the fetch does not supply.
            mFirebaseRemoteConfig.setDefaults(R.xml.firebase_config_defaults);
            // The value is read back from the settings just applied rather than from the local
            // flag. Developer mode gives 0 seconds, so every fetch goes to the server; otherwise
            // cached values younger than 43200 seconds (12 hours) are reused.
            long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 43200;

            Log.i(TAG, "Cache expiration: " + cacheExpiration + " seconds.");

            logStatus();

            // fetch returns at once and the constructor finishes before the listener runs, so
            // early getValue calls may still see the defaults.
            mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        try {
                            if (task.isSuccessful()) {
                                Log.v(TAG, "Config fetched successfully.");
                                // Fetched values become visible to getString only after this
                                // activation.
                                mFirebaseRemoteConfig.activateFetched();
                            } else {
                                Log.w(TAG, "Config fetching failed!");
                            }
                        } catch (Throwable e) {
                            Log.e(TAG,"Exception in mFirebaseRemoteConfig.fetch listener: ", e);
                        }
                    }
                });

            elapsed.end();
        } catch (Throwable e) {
            Log.e(TAG,"GrymFirebaseConfig constructor exception: " + e);
            // After any failure above, the object exists but has no Remote Config, so getValue
            // returns null and logStatus only logs.
            mFirebaseRemoteConfig = null;
        }
    }

    public String getValue(String valueName) {
        try {
            // Uses the same class monitor as creation in getInstance and as logStatus.
            synchronized (GrymFirebaseConfig.class) {
                if (mFirebaseRemoteConfig != null) {
                    return mFirebaseRemoteConfig.getString(valueName);
                } else {
                    Log.d(TAG, "Status: null instance");
                }

            }
        } catch (Throwable e) {
            Log.e(TAG,"getValue exception: ", e);
        }

        return null;
    }

    public void logStatus() {
        try {
            synchronized (GrymFirebaseConfig.class) {
                if (mFirebaseRemoteConfig != null) {
                    FirebaseRemoteConfigInfo info = mFirebaseRemoteConfig.getInfo();
                    String status = "?";
                    // A status code outside the four handled ones leaves the text "?".
                    switch (info.getLastFetchStatus()) {
                        case FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET:
                            status = "NO_FETCH_YET"; break;
                        case FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS:
                            status = "SUCCESS"; break;
                        case FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE:
                            status = "FAILURE"; break;
                        case FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED:
                            status = "THROTTLED"; break;
                    }
                    Date fetchTime = new Date(info.getFetchTimeMillis());
                    Log.d(TAG, "Status: fetched at " + fetchTime.toString() + " with status " + status);
                } else {
                    Log.d(TAG, "Status: null instance");
                }

            }
        } catch (Throwable e) {
            Log.e(TAG,"logStatus exception: ", e);
        }
    }
}

/*
 * Classifies the data URI of the launching intent, dispatches it and finishes itself within the
 * same onResume. Checks run in a fixed order of config, then auth, then deep link. Anything
 * unmatched goes to UriSmartOpener for an external app. Registered UriReceivedListener objects are
 * held in a static set shared by all instances and are told about accepted deep links before the
 * main activity is started.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.ArraySet;

import ru.selranex.logging.Log;

/**
 * Activity that receives incoming deeplinks and dispatches them.
 */
public class UriReceiver extends Activity {

    public interface UriReceivedListener {
        /**
         * Called with the full original intent, before the main activity is started with the
         * language-stripped URI.
         */
        void onInternalUriAccepted(Intent intent);
    }

    private static final String TAG = "Grym/UriReceiver";

    /**
     * Static, so registrations persist across activity instances until removeListener is called;
     * the set ignores duplicate adds.
     */
    private static ArraySet<UriReceivedListener> mListeners = new ArraySet<UriReceivedListener>();

    private Uri mCurrentData = null;

    private boolean openUrlExternally(Uri uri) {
        UriSmartOpener opener = new UriSmartOpener(this);
        return opener.openUrlExternally(uri.toString());
    }

    public static void addListener(UriReceivedListener listener) {
        mListeners.add(listener);
    }

    public static void removeListener(UriReceivedListener listener) {
        mListeners.remove(listener);
    }

    private static void notifyListenersOnInternalUri(Intent intent) {
        for (UriReceivedListener listener: mListeners) {
            if (listener != null) {
                // Ensure failure in one listener does not break others.
                try {
                    listener.onInternalUriAccepted(intent);
                } catch (Throwable e) {
                    Log.e(TAG, "Listener exception: ", e);
                }
            }
        }
    }

    /**
     * Builds the main-activity intent and optionally attaches the data and EXTRA_REFERRER. Any
     * failure is only logged, and the activity still finishes afterwards.
     */
    private void startApp(Uri initialIntentData, String referrer) {
        try {
            Log.i(TAG, "startApp");
            Intent appIntent = GrymMobileActivity.startAppIntent(this);
            if (initialIntentData != null) {
                Log.i(TAG, "startApp: passing previous intent data");
                appIntent.setData(initialIntentData);
            }
            if (referrer != null) {
                appIntent.putExtra(Intent.EXTRA_REFERRER, referrer);
            }
            Log.i(TAG, "startApp: starting main activity");
            this.startActivity(appIntent);
        } catch (Throwable e) {
            Log.e(TAG, "startApp exception: ", e);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        Intent intent = this.getIntent();
        // Read on each resume; a missing intent leaves the URI null.
        mCurrentData = intent != null ? intent.getData() : null;

        if (mCurrentData != null) {
            Log.i(TAG, "Try to open: " + mCurrentData.toString());
        }

        boolean processAsConfig = false;
        boolean processAsAuth = false;
        boolean processAsDeepLink = false;
        // The first matching check wins, so a config URI is never handled as auth or as a deep
        // link.
        if (DeeplinkDetector.isConfig(mCurrentData)) {
            processAsConfig = true;
        } else if (DeeplinkDetector.isAuth(mCurrentData)) {
            processAsAuth = true;
        } else if (DeeplinkDetector.shouldOpenIn2GIS(mCurrentData, this)) {
            processAsDeepLink = true;
        }

        if (processAsConfig) {
            Log.i(TAG, "Processing config request");
            DeeplinkConfigurer.processUri(this, mCurrentData);
        } else if (processAsAuth) {
            Log.i(TAG, "Processing authentication response");
            GrymMobileActivity instance = GrymMobileActivity.getInstance();
            // With no live main activity the auth response is dropped and nothing is started; the
            // activity still finishes below.
            if (instance != null) {
                instance.processAuth(intent);
                this.startApp(null, null);
            }
        } else if (processAsDeepLink) {
            Log.i(TAG, "Processing internal deeplink");
            String referrer = null;
            // If getReferrer fails, only the referrer is lost; the deep link is still dispatched.
            try {
                Uri referrerUrl = this.getReferrer();
                if (referrerUrl != null) {
                    referrer = referrerUrl.toString();
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to get extra referrer", e);
            }
            notifyListenersOnInternalUri(intent);
            // Listeners received the original intent, while the started activity gets the URI
            // returned by getUriWithoutLang instead.
            this.startApp(DeeplinkDetector.getUriWithoutLang(mCurrentData), referrer);
        } else {
            Log.i(TAG, "Opening URL in external app");
            openUrlExternally(mCurrentData);
        }

        // Finishing unconditionally keeps this activity a pass-through with no screen of its own.
        this.finish();
    }

}

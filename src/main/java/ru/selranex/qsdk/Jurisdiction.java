/*
 * Keeps the anonymization flag and a stored consent string from the "Jurisdiction" shared
 * preferences, loaded once into static fields on first use. Readers call ensureLoaded and then
 * return the cached values. setJurisdiction writes a changed or first value and turns user
 * tracking in AnalyticsTracker on only when anonymization is off. onUserRevokedConsent deletes old
 * logs unless V4options reports dev mode, and asks for the Firebase instance id to be deleted.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.selranex.firebase.GrymFirebaseMessagingService;
import ru.selranex.statistic.AnalyticsTracker;

public class Jurisdiction {
    private static final String SETTINGS = "Jurisdiction";
    private static final String KEY_ANONYMIZE = "Anonymize";
    /**
     * The value read from preferences when nothing is stored.
     */
    private static final boolean INITIAL_ANONYMIZATION = false;
    private static volatile boolean mLoaded = false;
    /**
     * Keeps this initial true only if loading fails; after a normal load it holds the stored
     * value, or false when none is stored.
     */
    private static volatile boolean mAnonymize = true;
    public static String TAG = "Grym/Jurisdiction";
    private static final String KEY_LEGACY_CONSENT = "UserPDPConsent";
    private static final String LEGACY_CONSENT_AGREE = "Agree";
    private static final String LEGACY_CONSENT_DISAGREE = "Disagree";

    /**
     * Read from preferences on load and never written by this class; it is empty when no value is
     * stored.
     */
    private static volatile String mLegacyConsent = "";
    // True once the anonymization value has been stored in the settings
    private static volatile boolean mInitializedFromCpp = false;

    public static boolean anonymize(Context context) {
        ensureLoaded(context);
        return mAnonymize;
    }

    /**
     * Loads at most once: mLoaded is set in finally, so a failed load is not retried and the
     * fields keep their initial values (anonymize true, consent empty, not initialized).
     */
    private static void ensureLoaded(Context context) {
        if (mLoaded) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            SharedPreferences prefs = applicationContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
            // Records whether a value was ever stored; setJurisdiction uses it to force the first
            // write.
            mInitializedFromCpp = prefs.contains(KEY_ANONYMIZE);
            mAnonymize = prefs.getBoolean(KEY_ANONYMIZE, INITIAL_ANONYMIZATION);
            mLegacyConsent = prefs.getString(KEY_LEGACY_CONSENT, "");
            Log.d(TAG, "Loaded jurisdiction: anonymize: " + mAnonymize);
        } catch (Throwable t) {
            Log.e(TAG,"Exception while loading jurisdiction values: ", t);
        } finally {
            mLoaded = true;
        }
    }

    public static String getLegacyConsent(Context context) {
        ensureLoaded(context);
        return mLegacyConsent;
    }

    public static boolean isInitializedFromCpp(Context context) {
        ensureLoaded(context);
        return mInitializedFromCpp;
    }

    public static void onUserRevokedConsent(Context context) {
        if (V4options.devMode(context)) {
            Log.w(TAG, "==== LOGS SHOULD HAVE BEEN DELETED, KEPT FOR THE DEV MODE ====");
        } else {
            ru.selranex.logging.Log.deleteOldLogs();
        }

        // On consent revoke, the Firebase instance id is deleted
        GrymFirebaseMessagingService.deleteInstanceIdStaticAsync(context);
    }

    public static void setJurisdiction( Context context, boolean anonymize) {
        try {
            Log.d(TAG, "setJurisdiction: anonymize: " + anonymize);
            ensureLoaded(context);
            // An unchanged value that is already stored writes nothing and skips the analytics
            // update. A first value is stored even when it equals the default.
            if (anonymize == mAnonymize && mInitializedFromCpp) {
                return;
            }
            // Example: with nothing stored, setJurisdiction(ctx, false) finds mAnonymize false but
            // mInitializedFromCpp false, so it stores false and enables tracking; a second
            // identical call returns at the check above.
            mAnonymize = anonymize;
            Context applicationContext = context.getApplicationContext();
            SharedPreferences prefs = applicationContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_ANONYMIZE, mAnonymize);
            // apply writes in the background, but the cached field is already updated, so readers
            // see the new value at once.
            editor.apply();
            // Tracking is enabled exactly when anonymization is off.
            AnalyticsTracker.setUserTrackingInSdks(context, !mAnonymize);
        } catch (Throwable t) {
            Log.e(TAG,"Exception while setting jurisdiction values: ", t);
        }

        // This is reached on every call except the early return for an unchanged stored value,
        // including after an exception.
        mInitializedFromCpp = true;
    }

}

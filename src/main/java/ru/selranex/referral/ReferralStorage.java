/*
 * Fetches the Play install referrer once per install, turns its query-string payload into a JSON
 * object of its parameters, and keeps that JSON in private SharedPreferences. initReferral starts
 * the asynchronous fetch only when nothing is stored yet. Its listener stores the converted
 * referral, or "{}" when the service is unsupported or unavailable, and notifies the activity on
 * success. getReferral reads the stored JSON and falls back to "{}".
 */
package ru.selranex.referral;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLDecoder;

import org.json.JSONObject;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;

/**
 * Class to save install referral data.
 * Saved in JSON format.
 */
public class ReferralStorage {
    private static final String TAG = "Grym/ReferralStorage";
    /**
     * Empty JSON object, used both as the fallback and as the stored marker that the lookup
     * finished without usable data.
     */
    private static final String REFERRAL_DEFAULT_VALUE = "{}";
    private static final String REFERRAL_KEY = "REFERRAL";
    private static final String PREFERENCE_REFERRAL_STORAGE = "PREFERENCE_REFERRAL_STORAGE";

    /**
     * Return install referral value.
     */
    public static String getReferral(Context context) {
        // Returns "{}" both when nothing is stored yet and when reading preferences throws, so
        // callers cannot tell these cases from a stored empty referral.
        try {
            final SharedPreferences storage = context.getSharedPreferences(PREFERENCE_REFERRAL_STORAGE, Context.MODE_PRIVATE);
            final String result = storage.getString(REFERRAL_KEY, REFERRAL_DEFAULT_VALUE);
            return result;
        } catch (Throwable e) {
            Log.e(TAG, "getReferral: exception while reading saved referral: ", e);
        }
        return REFERRAL_DEFAULT_VALUE;
    }

    /**
     * Activates referral data processing unless referral is already stored.
     * @param context - current Context
     */
    public static void initReferral(Context context) {
        try {
            final SharedPreferences storage = context.getSharedPreferences(PREFERENCE_REFERRAL_STORAGE, Context.MODE_PRIVATE);
            // Reads with a null default, so any stored value, including "{}", counts as already
            // initialized and prevents another fetch.
            final String value = storage.getString(REFERRAL_KEY, null);

            if (value != null) {
                Log.i(TAG, "initReferral: already initialized.");
                return;
            }

            Log.i(TAG, "initReferral: connecting to client...");
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            // The listener runs after this method returns, so initReferral itself never stores
            // anything.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    try {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established.

                                try {
                                    // If anything here throws before storeReferral, nothing is
                                    // stored, so the next initReferral call retries the fetch.
                                    final ReferrerDetails response = referrerClient.getInstallReferrer();
                                    final String origin = response.getInstallReferrer();
                                    final String referral = toReferralJson(origin);

                                    Log.d(TAG, "initReferral: got response with referral = " + origin + " => " + referral);

                                    storeReferral(context, referral);
                                    // The connection is closed only on this successful path.
                                    referrerClient.endConnection();

                                    // Notify about the new referral
                                    GrymMobileActivity.sendReferralChanged();
                                } catch (Throwable rd) {
                                    Log.e(TAG, "onInstallReferrerSetupFinished exception: ", rd);
                                }
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available on the current Play Store app.
                                Log.d(TAG, "initReferral: feature not supported by current Google Play app.");
                                // Storing "{}" marks the referral as done, so this outcome and the
                                // unavailable one below are not retried by later initReferral
                                // calls.
                                storeReferral(context, REFERRAL_DEFAULT_VALUE); // no valid data
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection could not be established.
                                Log.d(TAG, "initReferral: service unavailable.");
                                storeReferral(context, REFERRAL_DEFAULT_VALUE); // no valid data
                                break;
                            // Unknown codes store nothing, so a later initReferral call fetches
                            // again.
                            default:
                                Log.d(TAG, "initReferral: unexpected code: " + responseCode);
                                break;
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "onInstallReferrerSetupFinished exception: ", e);
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Only logged; no reconnect is attempted.
                    Log.d(TAG, "initReferral: disconnected.");
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "initReferral: exception while getting referral: ", e);
        }
    }

    private static void recordReferral(Context context, String origin) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context
                .getSharedPreferences(PREFERENCE_REFERRAL_STORAGE, Context.MODE_PRIVATE)
                .edit()
                .putString(REFERRAL_KEY, origin)
                .apply();
    }

    /**
     * Convert referral data to JSON format.
     */
    private static String referralToJson(String origin) {
        try {
            // Decoding happens before splitting, so an encoded & or = inside a value acts as a
            // separator; "utm_source%3Dplay%26utm_medium%3Dcpc" decodes to
            // "utm_source=play&utm_medium=cpc" and yields
            // {"utm_source":"play","utm_medium":"cpc"}.
            final String decoded = URLDecoder.decode(origin, "UTF-8");
            final JSONObject json = new JSONObject();
            boolean hasUtm = false;

            for (String entry : decoded.split("&")) {
                // An entry "a=b=c" keeps only "b" as the value, "flag" gets an empty value, and
                // "=x" has an empty key and is skipped.
                final String[] parts = entry.split("=");
                final String key = parts.length >= 1 ? parts[0] : "";
                final String value = parts.length >= 2 ? parts[1] : "";

                if (!key.isEmpty()) {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    json.put(key, value);

                    if (key.startsWith("utm_")) {
                        hasUtm = true;
                    }
                }
            }

            // data without any utm_ parameter is ignored
            if (!hasUtm) {
                // For example "ref=abc" parses but has no utm_ key, so it produces "{}".
                Log.d(TAG, "Invalid referral data, ignoring: " + decoded);
                return REFERRAL_DEFAULT_VALUE;
            }

            return json.toString();
        } catch (Throwable e) {
            // Any failure, including a decoding error, also yields "{}".
            Log.e(TAG, "referralToJson exception: ", e);
        }
        return REFERRAL_DEFAULT_VALUE;
    }

    /**
     * Store referral data in the app storage.
     */
    static void storeReferral(Context context, String value) {
        // Record new referral
        recordReferral(context, value);
    }

    /**
     * @return JSON string with the given referral data.
     */
    static String toReferralJson(String referralDataInOrigin) {
        // The result is always a JSON object string, and "{}" when nothing usable was found.
        return referralToJson(referralDataInOrigin);
    }
}

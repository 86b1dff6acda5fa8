package ru.selranex.firebase;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

/**
 * GrymFirebaseInstanceIDService - customized FirebaseInstanceIdService implementation (for FCM).
 * <p/>
 *
 * Forwards token updates to Facebook App Events and to the main activity.
 *
 * You can get the current token at any moment using FirebaseInstanceId.
 */
public class GrymFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /** TAG for the logging tool */
    private static final String TAG = "Grym/FirebaseIIDService";

    /** Last push token we've updated for SDKs using it: FB, etc. */
    private static volatile String mLastUpdatedPushToken = null;

    /**
     * Will be called on token update. In this actual implementation it's getting immediately
     * forwarded to the GCM-related senders like FB.
     */
    @Override
    public void onTokenRefresh() {
        try {
            Context ctxt = getApplicationContext();
            String token = FirebaseInstanceId.getInstance().getToken();
            // The token is logged only when the "-G" or "--developer" option is set.
            if (V4options.contains(ctxt, "-G") || V4options.contains(ctxt, "--developer")) {
                Log.d(TAG, "onTokenRefresh: the new token is: " + (token == null ? "null" : token));
            }
            // The token is read again inside this call, so the value fetched above is used only
            // for logging.
            updateTokenForSenders(ctxt);
        } catch (Throwable th) {
            Log.e(TAG, "onTokenRefresh exception: " + th);
        }
    }

    /**
     * Checks current push token and notifies all token-related senders (FB, etc.)
     * about possible update.
     *
     * @param is - current context
     */
    public static void updateTokenForSenders(Context is) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (V4options.contains(is, "-G") || V4options.contains(is, "--developer")) {
                Log.i(TAG, "updateTokenForSenders: the current token is: " + (token == null ? "null" : token));
            }
            // A null token with no prior token passes this check; once a token has been stored, a
            // null token makes equals throw, which the outer catch logs, and nothing is forwarded.
            if (mLastUpdatedPushToken == null || !token.equals(mLastUpdatedPushToken)) {
                // A failure in the Facebook call is caught here so that the activity is still told
                // about the token.
                try {
                    AppEventsLogger.setPushNotificationsRegistrationId(token);
                    Log.i(TAG, "updateTokenForSenders: token for FB updated successfully.");
                } catch (Throwable th) {
                    Log.e(TAG, "updateTokenForSenders: AppEventsLogger.setPushNotificationsRegistrationId exception: ", th);
                }
                GrymMobileActivity.sendPushTokenUpdated();
                // The token is recorded only after both senders were called, so a throw from
                // sendPushTokenUpdated leaves it unrecorded and the next call retries.
                mLastUpdatedPushToken = token;
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to update FCM token for push senders: " + th);
        }
    }

    /**
     * Returns currently stored push-token.
     *
     * @return current push token, empty string on failure
     */
    public static String getCurrentPushToken() {
        // Starts as an empty string, so a throw yields ""; a null returned by getToken is passed
        // through as null.
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Throwable th) {
            Log.e(TAG, "Failed to get current FCM token for push senders: " + th);
        }
        return token;
    }
}

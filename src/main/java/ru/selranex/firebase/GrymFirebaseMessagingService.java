/*
 * Receives FCM tokens and messages and keeps process-wide token state in static fields. onNewToken
 * stores a new token with the normalized app version in shared preferences, then calls
 * updateTokenForSenders, which fetches the current token, records it as the last received one, and
 * reports it to analytics and GrymMobileActivity when it differs from the last reported one.
 * Incoming messages are routed by their data keys to the friends-on-map, friend-on-the-way or
 * remove-push handlers; any other message is flattened into a Bundle for
 * GrymFirebaseReceiverActivity. refreshTokenIfVersionOlderThan reads the stored version to decide
 * whether to delete the token.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import kotlin.Lazy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.friendsonmap.domain.usecase.ProcessFriendOnTheWayPushUsecase;
import ru.selranex.friendsonmap.domain.usecase.ProcessPushDataUsecase;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.ApiAvailability;
import ru.selranex.qsdk.V4options;
import ru.selranex.statistic.AnalyticsTracker;

public class GrymFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Grym/FirebaseMessaging";
    private static final String PREFERENCES = "GrymFirebaseMessagingService";
    private static final String TOKEN_KEY = "PreviousFcmToken";
    private static final String TOKEN_VERSION_KEY = "PreviousFcmAppVersion";
    private static final String TOKEN_DATE_KEY = "PreviousFcmTokenDate";

    /**
     * Last token that GrymMobileActivity.sendPushTokenUpdated accepted; it is compared with the
     * received token so an unchanged token is not sent again.
     */
    private static String mLastUpdatedPushToken = null;
    /**
     * Token from the latest successful getToken call; null before the first fetch and after a
     * failed one.
     */
    private static String mLastRecievedPushToken = null;

    /**
     * A message carrying either of these data keys goes to its use case and never reaches
     * GrymFirebaseReceiverActivity.
     */
    private static final String FRIENDS_ON_MAP_PAYLOAD_KEY = "friends_payload";
    private static final String FRIEND_ON_THE_WAY_PAYLOAD_KEY = "friend_on_the_way_payload";

    private static boolean isApiAvailable(Context context) {
        return ApiAvailability.isGooglePlayServicesAvailable(context);
    }

    /**
     * Returns the installed versionCode reduced by normalizeVersionCode, so it can be compared
     * with the minimum passed to refreshTokenIfVersionOlderThan.
     */
    private static int getCurrentVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return normalizeVersionCode(pi.versionCode);
    }

    private static boolean sensitiveLoggingEnabled(Context context) {
        return V4options.devMode(context);
    }

    /**
     * Keeps only the last four decimal digits, so 1234567 becomes 4567. Every stored and compared
     * version goes through this, so build 1239999 (9999) counts as newer than 1240001 (1).
     */
    private static int normalizeVersionCode(int buildNumber) {
        return buildNumber % 10000;
    }

    /**
     * Subscribes to the two fixed topics only when Google Play services are available; the outcome
     * is only logged.
     */
    public static void subscribeToTopics(Context context) {
        if (isApiAvailable(context)) {
            subscribeToTopic("general");
            subscribeToTopic("android_level_1");
        }
    }

    /**
     * Exceptions thrown while starting the subscription and inside the completion listener are
     * both caught and logged, so callers never see them.
     */
    private static void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    try {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "subscribeToTopic: failed to subscribe to \"" + topic + "\"");
                        } else {
                            Log.v(TAG, "subscribeToTopic: subscribed to \"" + topic + "\"");
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "subscribeToTopic onComplete exception: ", e);
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "subscribeToTopic exception: ", e);
        }
    }


    /**
     * Returns early unless push processing is enabled and the FCM API is available. The lock
     * covers only starting the token request; the completion listener runs later, outside it.
     */
    public synchronized static void updateTokenForSenders(Context context) {
        try {
            if (!GrymFirebaseReceiverActivity.anyPushProcessingEnabled(context)) {
                Log.i(TAG, "updateTokenForSenders: pushes are disabled, will not update the token.");
                return;
            }

            if (!isApiAvailable(context)) {
                Log.i(TAG, "updateTokenForSenders: FCM API is not availbale.");
                return;
            }

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Fetching FCM registration token failed: ", task.getException());
                        // A failed fetch clears the received token, so getCurrentPushToken returns
                        // null and refreshTokenIfVersionOlderThan does nothing.
                        setLastReceivedPushToken(null);
                        return;
                    }

                    String token = task.getResult();
                    setLastReceivedPushToken(token);

                    if (isSensitiveLoggingEnabled(context)) {
                        String tokenForLogging = (getLastReceivedPushToken() == null ? "null" : getLastReceivedPushToken());
                        Log.i(TAG, "updateTokenForSenders: the current token is: " + tokenForLogging);
                    }

                    // Reports the token when none has been reported yet or it has changed. The
                    // last updated token is set only when sendPushTokenUpdated returns true, so a
                    // rejected delivery is retried on the next call, and analytics receives the
                    // token again each time.
                    if (getLastUpdatedPushToken() == null || !getLastReceivedPushToken().equals(getLastUpdatedPushToken())) {
                        AnalyticsTracker.updateFcmToken(context, getLastReceivedPushToken());
                        if (GrymMobileActivity.sendPushTokenUpdated()) {
                            setLastUpdatedPushToken(getLastReceivedPushToken());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "Failed to update FCM token for push senders: " + e);
        }
    }

    /**
     * Returns null until updateTokenForSenders has fetched a token.
     */
    public static String getCurrentPushToken() {
        try {
            return mLastRecievedPushToken;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to get current FCM token for push senders: " + e);
            return "";
        }
    }

    public static void deleteInstanceIdStaticAsync(Context context) {
        if (!isApiAvailable(context)) {
            return;
        }

        try {
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.i(TAG, "FCM instance id deleted.");
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "Failed to asynchronously delete current FCM token: " + e);
        }
    }

    /**
     * Returns true only when a non-empty token exists and the version that trackTokenAppVersion
     * stored with it is below the normalized minimum. In that case the token is deleted
     * asynchronously, and the later token is stored with the current version through onNewToken.
     */
    public synchronized static boolean refreshTokenIfVersionOlderThan(Context context, int minimalVersion) {
        if (!isApiAvailable(context)) {
            return false;
        }

        try {
            String currentToken = getCurrentPushToken();
            if (currentToken == null || currentToken.isEmpty()) {
                Log.i(TAG, "Token is not available - not requesting refresh.");
                return false;
            }

            SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // A missing entry reads as 0. For example, minimalVersion 1234567 normalizes to 4567,
            // so a stored 4500 triggers a refresh.
            final int currentVersion = pref.getInt(TOKEN_VERSION_KEY, 0);
            final int normalizedMinVersion = normalizeVersionCode(minimalVersion);

            if (currentVersion < normalizedMinVersion) {
                Log.i(TAG, "Token version is too old: " + currentVersion + " < " + normalizedMinVersion + " - requesting refresh!");
                deleteInstanceIdStaticAsync(context);
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "refreshTokenIfVersionOlderThan exception: ", e);
        }
        return false;
    }

    /**
     * Writes the token, the normalized version and the current time only when the token differs
     * from the stored one, so repeated calls with the same token keep the version it first arrived
     * with. apply() writes in the background.
     */
    private static void trackTokenAppVersion(Context context, String token) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            final String currentToken = pref.getString(TOKEN_KEY, "");
            if (!token.equals(currentToken)) {
                final int versionCode = getCurrentVersionCode(context);
                Log.i(TAG, "Tracking token for current version: " + versionCode);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(TOKEN_KEY, token);
                editor.putInt(TOKEN_VERSION_KEY, versionCode);
                editor.putLong(TOKEN_DATE_KEY, System.currentTimeMillis());
                editor.apply();
            }
        } catch (Throwable e) {
            Log.e(TAG, "trackTokenAppVersion exception: ", e);
        }
    }

    /**
     * Koin resolves the use cases on the first getValue; they are held as raw Lazy and cast where
     * they are used.
     */
    private final Lazy processPushDataUsecase = org.koin.java.KoinJavaComponent.inject(ProcessPushDataUsecase.class);

    private final Lazy processFriendOnTheWayPushUsecase = org.koin.java.KoinJavaComponent.inject(ProcessFriendOnTheWayPushUsecase.class);

    /**
     * Stores the token with the version that received it, then fetches and reports the current
     * token through updateTokenForSenders.
     */
    @Override
    public void onNewToken(String token) {
        try {
            final Context context = getApplicationContext();
            if (isSensitiveLoggingEnabled(context)) {
                String tokenForLogging = (token == null ? "null" : token);
                Log.i(TAG, "onNewToken: the new token is: " + tokenForLogging);
            }

            trackTokenAppVersion(context, token);
            updateTokenForSenders(context);
        } catch (Throwable e) {
            Log.e(TAG, "onNewToken exception: " + e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        try {
            // Message fields and data values are logged in full only in dev mode; otherwise only
            // the message's toString is logged.
            if (isSensitiveLoggingEnabled(getApplicationContext())) {
                Log.i(TAG, "onMessageReceived getMessageType = " + msg.getMessageType() +
                        ", from = " + msg.getFrom() +
                        ", to = " + msg.getTo() +
                        ", ttl = " + msg.getTtl() +
                        ", id = " + msg.getMessageId());

                RemoteMessage.Notification msgNotification = msg.getNotification();
                if (msgNotification != null) {
                    Log.i(TAG, "onMessageReceived ....notification body = " + msgNotification.getBody() + ", action = " + msgNotification.getClickAction() +
                            ", title = " + msgNotification.getTitle() + ", icon = " + msgNotification.getIcon() + ", sound = " + msgNotification.getSound() + ", tag = " + msgNotification.getTag());
                } else {
                    Log.i(TAG, "onMessageReceived ....notification is null");
                }

                for (final Map.Entry<String, String> entry : msg.getData().entrySet()) {
                    Log.i(TAG, "onMessageReceived ....DATA: " + entry.getKey() + " = " + entry.getValue());
                }
            } else {
                Log.i(TAG, "onMessageReceived " + msg);
            }

            final Context context = getApplicationContext();
            // When push processing is disabled, the message is dropped before any routing.
            if (!GrymFirebaseReceiverActivity.anyPushProcessingEnabled(context)) {
                Log.i(TAG, "onMessageReceived: pushes are disabled, will not process it.");
                return;
            }

            final Map<String, String> data = msg.getData();
            // The keys are checked in this order and the first match wins. Each branch returns, so
            // these messages skip both the receiver activity and super.onMessageReceived. A key
            // present with a null value is dropped unprocessed.
            if (data.containsKey(FRIENDS_ON_MAP_PAYLOAD_KEY)) {
                String payload = data.get(FRIENDS_ON_MAP_PAYLOAD_KEY);
                if (isSensitiveLoggingEnabled(context)) {
                    Log.i(TAG, "got friends on map data " + payload);
                }
                if (payload != null) {
                    ((ProcessPushDataUsecase) processPushDataUsecase.getValue()).processPush(payload, msg.getPriority());
                }
                return;
            } else if (data.containsKey(FRIEND_ON_THE_WAY_PAYLOAD_KEY)) {
                String payload = data.get(FRIEND_ON_THE_WAY_PAYLOAD_KEY);
                if (isSensitiveLoggingEnabled(context)) {
                    Log.i(TAG, "got friend on the way data " + payload);
                }
                if (payload != null) {
                    ((ProcessFriendOnTheWayPushUsecase) processFriendOnTheWayPushUsecase.getValue()).processPush(payload);
                }
                return;
            } else if (RemovePushUseCase.isRemovePush(msg.getData())) {
                if (RemovePushUseCase.tryProcessPush(getApplicationContext(), msg.getData())) {
                    Log.i(TAG, "remove push processed successfully");
                } else {
                    Log.w(TAG, "remove push process failed");
                }
                return;
            }

            // Any other message is flattened into a Bundle in this order: message metadata, then
            // the notification fields if present, then every data entry.
            final Bundle bundle = new Bundle();

            bundle.putString("from", msg.getFrom());
            bundle.putString("to", msg.getTo());
            bundle.putInt("ttl", msg.getTtl());
            bundle.putString("messageId", msg.getMessageId());
            bundle.putString("messageType", msg.getMessageType());
            bundle.putLong("sentTime", msg.getSentTime());

            RemoteMessage.Notification msgNotification = msg.getNotification();
            if (msgNotification != null) {
                bundle.putString("body", msgNotification.getBody());
                bundle.putString("action", msgNotification.getClickAction());
                bundle.putString("title", msgNotification.getTitle());
                bundle.putString("icon", msgNotification.getIcon());
                bundle.putString("sound", msgNotification.getSound());
                bundle.putString("tag", msgNotification.getTag());
                bundle.putString("color", msgNotification.getColor());
            }

            // Data entries are written last, so a data key such as "title" or "body" overwrites
            // the value taken from the notification block.
            for (final Map.Entry<String, String> entry : msg.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            GrymFirebaseReceiverActivity.processFirebaseBundle(
                    getApplicationContext(),
                    bundle,
                    true);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to process RemoteMessage: ", e);
        }

        // Reached only after the generic bundle path or after an exception above, because the
        // routed branches return earlier. Failures in the superclass are logged and swallowed.
        try {
            super.onMessageReceived(msg);
        } catch(Throwable e) {
            Log.e(TAG, "super.onMessageReceived failed: ", e);
        }
    }

    /**
     * Accessors for the static token state that updateTokenForSenders reads and writes from its
     * completion listener.
     */
    static void setLastUpdatedPushToken(String token) {
        mLastUpdatedPushToken = token;
    }

    static String getLastUpdatedPushToken() {
        return mLastUpdatedPushToken;
    }

    static void setLastReceivedPushToken(String token) {
        mLastRecievedPushToken = token;
    }

    static String getLastReceivedPushToken() {
        return mLastRecievedPushToken;
    }

    /**
     * Dev-mode switch that gates the logging of tokens and message contents.
     */
    static boolean isSensitiveLoggingEnabled(Context context) {
        return sensitiveLoggingEnabled(context);
    }
}

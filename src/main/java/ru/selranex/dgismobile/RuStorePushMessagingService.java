/*
 * Receives RuStore push events. Each incoming message is flattened into a Bundle and handed to the
 * shared Firebase receiver processing, and the latest push token is kept in a static field for
 * other code to read. Deleted-message and error callbacks are only logged after the base class
 * handles them.
 */
package ru.selranex.dgismobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import ru.selranex.androidhelpers.Log;
import ru.selranex.firebase.GrymFirebaseReceiverActivity;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.rustore.sdk.pushclient.messaging.model.Notification;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

public class RuStorePushMessagingService extends RuStoreMessagingService {
    private static final String TAG = "Grym/RuStorePushService";

    /**
     * The field is static so the token outlives the service instance. It stays null until
     * onNewToken has run in this process.
     */
    private static String mLastRecievedPushToken = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static String getCurrentPushToken() {
        return mLastRecievedPushToken;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.i(TAG, "onDeletedMessages");
    }

    @Override
    public void onError(@NonNull List<? extends RuStorePushClientException> list) {
        super.onError(list);
        Log.i(TAG, "onError");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived");

        try {
            Bundle b = new Bundle();


            // TTL and message id always go into the flat Bundle. The notification fields are added
            // only when the message has a notification part.
            b.putInt("ttl", message.getTtl());
            b.putString("messageId", message.getMessageId());

            Notification notification = message.getNotification();

            if (notification != null) {
                b.putString("body", notification.getBody());
                b.putString("action", notification.getClickAction());
                b.putString("title", notification.getTitle());
                b.putString("icon", notification.getIcon());
                b.putString("color", notification.getColor());
            }

            Map<String, String> data = message.getData();

            // Data entries go in last, so a data key such as title or body overwrites the
            // notification value stored above.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                b.putString(entry.getKey(), entry.getValue());
            }

            GrymFirebaseReceiverActivity.processFirebaseBundle(this.getApplicationContext(), b, true);

        } catch (Throwable e) {
            // Any failure while building or processing the Bundle is logged, and the message is
            // dropped.
            Log.e(TAG, "Failed to process RemoteMessage: ", e);
        }

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        mLastRecievedPushToken = s;
    }
}

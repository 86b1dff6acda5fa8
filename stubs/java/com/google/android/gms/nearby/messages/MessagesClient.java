/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for Nearby Messages. There is no BLE scanner behind this stand-in: subscribing succeeds
 * and is remembered until unsubscribed, but no message is ever found or lost, so nothing is ever
 * delivered to a subscription's PendingIntent.
 */
public class MessagesClient {
    /** Background subscriptions of this process, keyed by their PendingIntent. */
    private static final Map<PendingIntent, SubscribeOptions> subscriptions = new HashMap<>();

    private final Context context;
    private final MessagesOptions options;
    private final List<StatusCallback> statusCallbacks = new ArrayList<>();

    /** Used by Nearby.getMessagesClient (a different package); apps call that instead. */
    public MessagesClient(Context context, MessagesOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Registers a callback for changes of the user's Nearby permission. The permission never
     * changes here, so the callback is only kept.
     */
    public Task<Void> registerStatusCallback(StatusCallback statusCallback) {
        synchronized (statusCallbacks) {
            statusCallbacks.add(statusCallback);
        }
        return Tasks.forResult(null);
    }

    /** Starts a background subscription that reports to the PendingIntent; it always succeeds. */
    public Task<Void> subscribe(PendingIntent pendingIntent, SubscribeOptions options) {
        synchronized (subscriptions) {
            subscriptions.put(pendingIntent, options);
        }
        return Tasks.forResult(null);
    }

    /** Ends the background subscription made with the same PendingIntent, if any. */
    public Task<Void> unsubscribe(PendingIntent pendingIntent) {
        synchronized (subscriptions) {
            subscriptions.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    /**
     * Hands the found/lost messages carried by a subscription's intent to the listener. Since no
     * message is ever found here, no intent carries any and the listener is not called.
     */
    public void handleIntent(Intent intent, MessageListener messageListener) {
    }
}

/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Client for Nearby Messages. There is no BLE scanner behind this stand-in: subscribing and
 * unsubscribing succeed, but no message is ever found or lost, so nothing is ever delivered to a
 * subscription's PendingIntent and the user's Nearby permission never changes.
 */
public class MessagesClient {
    /** Used by Nearby.getMessagesClient (a different package); apps call that instead. */
    public MessagesClient(Context context, MessagesOptions options) {
    }

    /** Registers a callback for changes of the user's Nearby permission, which never change here. */
    public Task<Void> registerStatusCallback(StatusCallback statusCallback) {
        return Tasks.forResult(null);
    }

    /** Starts a background subscription that reports to the PendingIntent; it always succeeds. */
    public Task<Void> subscribe(PendingIntent pendingIntent, SubscribeOptions options) {
        return Tasks.forResult(null);
    }

    /** Ends the background subscription made with the same PendingIntent, if any. */
    public Task<Void> unsubscribe(PendingIntent pendingIntent) {
        return Tasks.forResult(null);
    }

    /**
     * Hands the found/lost messages carried by a subscription's intent to the listener. Since no
     * message is ever found here, no intent carries any and the listener is not called.
     */
    public void handleIntent(Intent intent, MessageListener messageListener) {
    }
}

/* Stand-in for the Wear OS remote intent helper (com.google.android.support:wearable; not served by any registry here): only the members this app calls. */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

/** Starts activities on a connected watch. */
public final class RemoteIntent {
    /** Result code sent to the ResultReceiver when the intent was delivered. */
    public static final int RESULT_OK = 0;
    /** Result code sent to the ResultReceiver when the intent could not be delivered. */
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {}

    /**
     * Asks the watch {@code nodeId} (any watch when null) to start the intent. No watch is ever
     * connected here, so the receiver (if any) always gets RESULT_FAILED.
     */
    public static void startRemoteActivity(Context context, Intent intent,
                                           ResultReceiver resultReceiver, String nodeId) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_FAILED, null);
        }
    }
}

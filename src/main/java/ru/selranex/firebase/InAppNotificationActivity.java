package ru.selranex.firebase;

import android.app.Activity;
import android.content.Intent;

import com.facebook.notifications.NotificationsManager;

import ru.selranex.logging.Log;

/**
 * InAppNotificationActivity - dummy activity which presents in-app notification cards
 * from Facebook and closes itself right away.
 */
public class InAppNotificationActivity extends Activity {

    /** Standard tag for the system logging */
    private static final String TAG = "Grym/InAppNotification";

    /**
     * Presents the notification card (if any) and finishes immediately.
     */
    @Override
    protected void onResume() {
        try {
            // super.onResume is called inside the try, so a throw from it is logged and finish
            // still runs.
            super.onResume();

            final Intent notificationIntent = getIntent();
            if (notificationIntent != null) {
                // A false result means no card was shown; it is only logged as a warning.
                if (!NotificationsManager.presentCardFromNotification(this, notificationIntent)) {
                    Log.w(TAG, "presentCardFromNotification returned false!");
                }
            }
        } catch (Throwable th) {
            Log.e(TAG, "Exception in onResume: ", th);
        }
        // Close this dummy Activity window
        finish();
    }
}

/* Stand-in for Facebook in-app notifications (com.facebook.android:notifications; not served by any registry here): only the members this app calls. */
package com.facebook.notifications;

import android.app.Activity;
import android.content.Intent;

/** Presents in-app notification cards. */
public final class NotificationsManager {
    private NotificationsManager() {}

    /**
     * Presents the card of a notification intent. There is no card service here, so no card is
     * ever shown and this returns false.
     */
    public static boolean presentCardFromNotification(Activity activity, Intent intent) {
        return false;
    }
}

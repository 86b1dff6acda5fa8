/*
 * Configures travel pushes. They use their own channel and tag, take the next free ID under that
 * tag for each push, cancel nothing (-1), and derive the request code from the sent time.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class TravelPushNotificationConfig extends GrymPushNotificationConfigBase {
    public TravelPushNotificationConfig(Context context,
                                        String title,
                                        String description,
                                        String url,
                                        String fcm_message_id,
                                        long sentTime,
                                        Bundle pushBundle,
                                        String pushTag) {
        super(context, title, description, url, fcm_message_id, sentTime, pushBundle, pushTag);
    }

    @Override
    public String getNotificationChannelId() {
        return "travelNotificationsChannel";
    }

    @Override
    public int getNotificationId() {
        return findNextNotificationId(getNotificationTag());
    }

    @Override
    public String getNotificationTag() {
        return "TravelNotification";
    }

    @Override
    public int getRequestCode() {
        // Example: sentTime 25000000 survives the int cast, the modulo leaves 5000000, so the code
        // is 56000036.
        return 51000036 + Math.abs(((int)getSentTime())) % 10000000;
    }

    @Override
    public boolean getShowWhen() {
        return true;
    }

    @Override
    public int getBadgeCount() {
        return 1;
    }

    @Override
    public int getCanceledNotificationId() {
        return -1;
    }
}

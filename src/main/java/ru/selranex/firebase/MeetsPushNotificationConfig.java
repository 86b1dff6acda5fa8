/*
 * Configures meet pushes. They use their own channel and tag, and each one takes the next free ID
 * under that tag, so earlier meet notifications stay on screen. The cancel ID is -1, the same
 * value findCanceledNotificationId uses for none.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class MeetsPushNotificationConfig extends GrymPushNotificationConfigBase {
    public MeetsPushNotificationConfig(Context context,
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
        return "meetsNotificationsChannel";
    }

    @Override
    public int getNotificationId() {
        return findNextNotificationId(getNotificationTag());
    }

    @Override
    public String getNotificationTag() {
        return "MeetsNotification";
    }

    /**
     * The request code is 41000035 plus the absolute value of the int-truncated sent time, modulo
     * 10000000. Example: sentTime 12345678 gives 41000035 + 2345678 = 43345713.
     */
    @Override
    public int getRequestCode() {
        String publicUserId = BundleExtras.getPublicUserId(mPushBundle);
        return 41000035 + Math.abs(((int)getSentTime())) % 10000000;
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

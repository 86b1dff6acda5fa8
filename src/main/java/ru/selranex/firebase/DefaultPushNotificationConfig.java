/*
 * Sets how an ordinary push is displayed: the general push channel and tag, no badge, no
 * timestamp, and the fixed request code 17, which GeneralFriendsPushNotificationConfig also
 * returns. The base class looks up both the next notification id and the id to cancel by this tag.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class DefaultPushNotificationConfig extends GrymPushNotificationConfigBase {

    public DefaultPushNotificationConfig(Context context, String from, String to, String messageId, String messageType, long sentTime, Bundle pushBundle, String titleWorkaroundSubstring) {
        super(context, from, to, messageId, messageType, sentTime, pushBundle, titleWorkaroundSubstring);
    }

    @Override
    public String getNotificationChannelId() {
        return "pushNotificationsChannel";
    }

    @Override
    public int getBadgeCount() {
        return 0;
    }

    @Override
    public int getNotificationId() {
        return findNextNotificationId(getNotificationTag());
    }

    @Override
    public int getCanceledNotificationId() {
        return findCanceledNotificationId(getNotificationTag());
    }

    @Override
    public int getRequestCode() {
        return 17;
    }

    @Override
    public boolean getShowWhen() {
        return false;
    }

    @Override
    public String getNotificationTag() {
        return "PushNotification";
    }
}

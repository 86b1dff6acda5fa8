/*
 * Sets how friends pushes are displayed, matching DefaultPushNotificationConfig except for its own
 * channel and tag, a badge count of one and a shown timestamp. The ids to use and to cancel are
 * looked up by the FriendsNotification tag, and the request code is the fixed 17 that the default
 * config also returns.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class GeneralFriendsPushNotificationConfig extends GrymPushNotificationConfigBase {

    public GeneralFriendsPushNotificationConfig(Context context, String from, String to, String messageId, String messageType, long sentTime, Bundle pushBundle, String titleWorkaroundSubstring) {
        super(context, from, to, messageId, messageType, sentTime, pushBundle, titleWorkaroundSubstring);
    }

    @Override
    public String getNotificationChannelId() {
        return "friendsNotificationChannel";
    }

    @Override
    public int getBadgeCount() {
        return 1;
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
        return true;
    }

    @Override
    public String getNotificationTag() {
        return "FriendsNotification";
    }
}

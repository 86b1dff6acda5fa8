/*
 * Configures personal friend pushes so that each friend has a single slot. The notification ID,
 * request code and cancel ID all derive from public_user_id. A new push from the same friend
 * therefore reuses the ID of that friend's previous notification instead of adding another one.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class PersonalFriendsPushNotificationConfig extends GrymPushNotificationConfigBase {
    public PersonalFriendsPushNotificationConfig(Context context,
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
    public int getCanceledNotificationId() {
        return getNotificationId();
    }

    @Override
    public String getNotificationChannelId() {
        return "friendsNotificationChannel";
    }

    @Override
    public int getNotificationId() {
        // The ID is 1000031 plus the absolute hash of public_user_id, modulo 10000000. The factory
        // routes a push here only when public_user_id is non-empty.
        String publicUserId = BundleExtras.getPublicUserId(mPushBundle);
        return 1000031 + Math.abs(publicUserId.hashCode()) % 10000000;
    }

    @Override
    public String getNotificationTag() {
        return "FriendsNotification";
    }

    @Override
    public int getRequestCode() {
        return getNotificationId();
    }

    @Override
    public boolean getShowWhen() {
        return true;
    }

    @Override
    public int getBadgeCount() {
        return 1;
    }
}

/*
 * Configures chat message pushes. They use their own channel and tag, and each message gets a
 * fresh ID from findNextNotificationId. The request code is tied to the chat rather than the
 * single message, and the cancel ID is -1.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class MessengerPushNotificationConfig extends GrymPushNotificationConfigBase {
    public MessengerPushNotificationConfig(Context context,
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
        return "messengerNotificationsChannel";
    }

    @Override
    public int getNotificationId() {
        return findNextNotificationId(getNotificationTag());
    }

    @Override
    public String getNotificationTag() {
        return "MessengerNotification";
    }

    @Override
    public int getRequestCode() {
        // The chat key is group_id, falling back to public_user_id. All messages of one chat
        // therefore share one request code: 31000034 plus the absolute hash of the key, modulo
        // 10000000.
        String chatId = mPushBundle.getString("group_id", BundleExtras.getPublicUserId(mPushBundle));
        return 31000034 + Math.abs(chatId.hashCode()) % 10000000;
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

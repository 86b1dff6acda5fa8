/*
 * Read-only data for delivering one push: texts, URL, icon, channel, journal data, request code,
 * notification id and tag, the id to cancel, badge count and timestamp.
 */
package ru.selranex.firebase;

import android.os.Bundle;

interface GrymPushNotificationConfig {
    String getTitle();
    String getDescription();
    String getUrl();
    String getIconUrl();

    String getNotificationChannelId();

    String getPushJournalData();
    String getPushData();

    int getRequestCode();

    int getNotificationId();

    int getCanceledNotificationId();
    String getNotificationTag();
    String getPushTag();

    Bundle getPushBundle();
    int getBadgeCount();
    long getSentTime();
    boolean getShowWhen();
}

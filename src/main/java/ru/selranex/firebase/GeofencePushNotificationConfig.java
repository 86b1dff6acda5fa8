/*
 * Sets how geofence pushes are displayed: their own channel and tag, a badge of one, a shown
 * timestamp, the next id the base class finds for the tag, -1 as the cancelled id, and a request
 * code taken from the push's sent time.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

class GeofencePushNotificationConfig extends GrymPushNotificationConfigBase {

    public GeofencePushNotificationConfig(Context context, String from, String to, String messageId, String messageType, long sentTime, Bundle pushBundle, String titleWorkaroundSubstring) {
        super(context, from, to, messageId, messageType, sentTime, pushBundle, titleWorkaroundSubstring);
    }

    @Override
    public String getNotificationChannelId() {
        return "geofenceNotificationsChannel";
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
        return -1;
    }

    /**
     * The long sent time is cast to int, keeping only its low 32 bits, before abs and modulo; for
     * example, a sent time of 25000000 leaves 5000000, giving request code 16000032.
     */
    @Override
    public int getRequestCode() {
        // Request code starting at 11000032, derived from the push sent time.
        return 11_000_032 + (Math.abs((int) getSentTime()) % 10_000_000);
    }

    @Override
    public boolean getShowWhen() {
        return true;
    }

    @Override
    public String getNotificationTag() {
        return "GeofenceNotification";
    }
}

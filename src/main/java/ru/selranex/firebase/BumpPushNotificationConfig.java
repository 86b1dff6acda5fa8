/*
 * Sets how a bump push is displayed: its own channel and tag, a badge count of one, a shown
 * timestamp, and a request code computed from the bumped profiles in the push bundle. Each
 * notification gets the next id that the base class finds for the tag, and -1 is reported as the
 * cancelled id.
 */
package ru.selranex.firebase;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

class BumpPushNotificationConfig extends GrymPushNotificationConfigBase {

    public BumpPushNotificationConfig(Context context, String from, String to, String messageId, String messageType, long sentTime, Bundle pushBundle, String titleWorkaroundSubstring) {
        super(context, from, to, messageId, messageType, sentTime, pushBundle, titleWorkaroundSubstring);
    }

    @Override
    public String getNotificationChannelId() {
        return "bumpNotificationsChannel";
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
     * For example, a profile hash of -25 becomes 25, giving request code 21000058.
     */
    @Override
    public int getRequestCode() {
        // Request code starting at 21000033, derived from the ids of the bumped profiles.
        return 21_000_033 + (Math.abs(uniqHashCode()) % 10_000_000);
    }

    private int uniqHashCode() {
        try {
            // Concatenates the public_user_id of each entry in the bumped_profiles JSON array,
            // then hashes the result, so the same profiles in the same order always give the same
            // request code.
            JSONArray profiles = new JSONArray(mPushBundle.getString("bumped_profiles"));
            StringBuilder userIdsSb = new StringBuilder();
            for (int i = 0; i < profiles.length(); ++i) {
                userIdsSb.append(profiles.getJSONObject(i).getString("public_user_id"));
            }
            return userIdsSb.toString().hashCode();
        }
        catch (JSONException e) {
            // Malformed JSON or a missing field yields 0, so getRequestCode falls back to
            // 21000033.
            return 0;
        }
    }

    @Override
    public boolean getShowWhen() {
        return true;
    }

    @Override
    public String getNotificationTag() {
        return "BumpNotification";
    }
}

/*
 * Holds the data of one incoming push and turns it, once, in the constructor, into two JSON
 * strings. The first is the journal record built by PushJournal. The second merges every bundle
 * entry with the journal fields on top. Subclasses supply the channel, tag, IDs and request code.
 * They can reuse the two lookups here, which scan the currently shown notifications with a given
 * tag to pick a free ID or the lowest ID to replace. All fields are final, so each getter returns
 * exactly what the constructor stored.
 */
package ru.selranex.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.Iterator;

import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.statistic.PushJournal;

abstract class GrymPushNotificationConfigBase implements GrymPushNotificationConfig {
    private static final String TAG = "Grym/GrymPushNotification";
    protected final Context mContext;
    protected final String mTitle;
    protected final String mDescription;

    protected final String mUrl;
    protected final String mPushData;
    protected final String mPushJournalData;
    protected final String mPushTag;
    protected final Bundle mPushBundle;
    protected final long mSentTime;

    protected GrymPushNotificationConfigBase(Context context,
                                             String title,
                                             String description,
                                             String url,
                                             String fcm_message_id,
                                             long sentTime,
                                             Bundle pushBundle,
                                             String pushTag) {
        mContext = context;
        mTitle = title;
        mDescription = description;
        mUrl = url;

        // Both strings start empty and stay empty if any step below throws, because the catch only
        // logs. A null bundle throws at the first getString, so such a push keeps two empty
        // strings.
        String pushJournalData = "";
        String pushData = "";
        try {
            // dgis_campaign_id takes priority as the campaign handed to the journal; the campaign
            // key is only the fallback, and it reads as an empty string when missing.
            JSONObject pushJournalJsonObject = PushJournal.makeLogObject(
                    pushTag,
                    pushBundle.getString("dgis_campaign_id", BundleExtras.getCampaign(pushBundle)),
                    title,
                    description,
                    url,
                    fcm_message_id);

            JSONObject fullPushDataJSONObject = new JSONObject();
            // Copies every bundle entry first, so the journal loop below can overwrite any key the
            // two share.
            for (String key : pushBundle.keySet()) {
                fullPushDataJSONObject.put(key, JSONObject.wrap(pushBundle.get(key)));
            }

            // Journal fields override bundle values with the same key
            for (Iterator<String> keys = pushJournalJsonObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fullPushDataJSONObject.put(key, pushJournalJsonObject.get(key));
            }

            // pushData carries both bundle keys and journal keys; pushJournalData carries only the
            // journal keys.
            pushData = fullPushDataJSONObject.toString();
            pushJournalData = pushJournalJsonObject.toString();
        } catch (Throwable e) {
            Log.e(TAG, "pushData encoding exception: ", e);
        }

        mPushBundle = pushBundle;
        mPushData = pushData;
        mPushJournalData = pushJournalData;

        mPushTag = pushTag;
        mSentTime = sentTime;
    }

    /**
     * Returns the lowest ID among shown notifications with notificationTag, but only when at least
     * five of them are shown; otherwise it returns -1. Example: shown IDs 3, 4, 5, 6, 7 under the
     * tag give 3; only 3, 4, 5, 6 give -1.
     */
    protected int findCanceledNotificationId(String notificationTag){
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only notifications this app posted, so tags of other apps
        // never match.
        StatusBarNotification[] activeBarNotifications = notificationManager.getActiveNotifications();
        int canceledNotificationId = -1;
        int canceledNotificationsCount = 0;
        for(StatusBarNotification statusBarNotification: activeBarNotifications){
            // Calling equals on notificationTag lets notifications without a tag (null) simply not
            // match; notificationTag itself must be non-null.
            if(notificationTag.equals(statusBarNotification.getTag())){
                canceledNotificationsCount += 1;
                // -1 doubles as the "none seen yet" marker, so the first match is taken as is and
                // later ones go through min.
                if (canceledNotificationId != -1) {
                    canceledNotificationId = Math.min(canceledNotificationId, statusBarNotification.getId());
                } else {
                    canceledNotificationId = statusBarNotification.getId();
                }
            }
        }

        if (canceledNotificationsCount >= 5) {
            return canceledNotificationId;
        } else {
            return -1;
        }
    }

    /**
     * Returns one past the highest shown ID under the tag, or 0 when none is shown. Example: shown
     * IDs 0 and 2 give 3, so the gap at 1 is not reused.
     */
    protected int findNextNotificationId(String notificationTag){
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeBarNotifications = notificationManager.getActiveNotifications();
        int notificationId = 0;
        for(StatusBarNotification statusBarNotification: activeBarNotifications){
            if(notificationTag.equals(statusBarNotification.getTag())){
                notificationId = Math.max(notificationId, statusBarNotification.getId() + 1);
            }
        }
        return notificationId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getIconUrl() {
        // The dial command passes no bundle (see GrymPushNotificationConfigFactory).
        String iconUrl = mPushBundle == null ? null : mPushBundle.getString("ava");
        // No "ava" entry, or no bundle, means the notification has no icon.
        if (iconUrl == null) {
            return null;
        }
        // Fills both size placeholders of the URL template with 256, e.g. a path ending
        // {width}x{height}.png becomes 256x256.png.
        return iconUrl.replace("{width}", "256").replace("{height}", "256");
    }

    @Override
    public Bundle getPushBundle() {
        return mPushBundle;
    }

    @Override
    public String getPushData() {
        return mPushData;
    }

    @Override
    public String getPushJournalData() {
        return mPushJournalData;
    }

    @Override
    public String getPushTag() {
        return mPushTag;
    }

    @Override
    public long getSentTime() {
        return mSentTime;
    }


    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}

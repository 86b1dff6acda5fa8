/*
 * Delivers one push in one of three ways, chosen by urlNotification. An instant delivery opens the
 * URL at once while the main activity is active. An in-app delivery hands a JSON copy of the push
 * to the main activity. A status bar notification opens IntentRelayActivity with the URL and
 * journal data when tapped. Before any of these, urlNotification drops pushes whose tag is already
 * recorded in shared preferences. It then builds a GrymPushNotificationConfig and logs the receipt
 * to analytics and the push journal. recordPushTag is the public way to mark a tag, so later
 * pushes with it are ignored.
 */
package ru.selranex.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.IntentRelayActivity;
import ru.selranex.dgismobile.UriSmartOpener;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationChannels;
import ru.selranex.statistic.AnalyticsTracker;
import ru.selranex.statistic.PushJournal;

public class GrymPushNotification {

    private static final String SETTINGS = "GrymPushReceiver";
    private static final String TAG = "Grym/GrymPushNotification";

    /**
     * Used as the instant vibration length and as both values of the pre-O vibration pattern.
     */
    private static final int DEFAULT_VIBRATION_TIME_MS = 250;
    /**
     * Prefix joined with a push tag to form the boolean preference key for that tag.
     */
    private static final String SETTINGS_TAG_PREFIX = "GrymPushReceiverClickedTag_";

    private static void makeNotificationSound(Context context)
    {
        // Every failure, including a missing ringtone, is logged and swallowed so delivery
        // continues.
        try {

            Log.i(TAG, "Playing notification sound");

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            ringtone.play();

        } catch (Throwable exception) {
            Log.e(TAG, "makeNotificationSound exception: ", exception);
        }
    }

    private static void makeNotificationVibration(Context context, int durationMs)
    {
        try {

            Log.i(TAG, "Triggering notification vibration");

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(durationMs);
            } else {
                Log.w(TAG, "Vibrator service not found.");
            }
        } catch (LinkageError ex) {
            Log.e(TAG, "makeNotificationVibration linkage error: ", ex);
        } catch (Throwable exception) {
            Log.e(TAG, "makeNotificationVibration exception: ", exception);
        }
    }

    /**
     * Pins only "dgis:" and "selranex:" URLs to this package so that no other app handles them.
     * All other URLs resolve through the system as usual.
     */
    public static void adjustIntentPackage(Context context, Intent intent, String url)
    {
        if (url.startsWith("dgis:") || url.startsWith("selranex:")) {
            intent.setPackage(context.getPackageName());
        }
    }

    /**
     * Each value goes through JSONObject.wrap. On any failure, including a null bundle, the partly
     * filled object is thrown away and an empty one returned.
     */
    private static JSONObject bundleToJson(Bundle bundle) {
        try {
            JSONObject output = new JSONObject();
            for (String key : bundle.keySet()) {
                output.put(key, JSONObject.wrap(bundle.get(key)));
            }
            return output;
        } catch (Throwable ex) {
            Log.e(TAG, "Bundle convert to json exception: ", ex);
        }

        return new JSONObject();
    }

    /**
     * Needs a live, active main activity with the native interface available; otherwise it returns
     * false and the caller falls back. A "MessengerNotification" tag returns true without showing
     * anything, which also prevents a status bar notification. Otherwise the result of
     * processInAppNotification decides.
     */
    private static boolean makeInAppNotification(GrymPushNotificationConfig config) {
        try {

            Log.i(TAG, "Performing in-app notification check...");

            GrymMobileActivity mainActivity = GrymMobileActivity.getInstance();
            if (null == mainActivity || !mainActivity.isActive() || !GrymMobileActivity.isNativeInterfaceAvailable()) {
                Log.i(TAG, "Main activity is not active, skipping in-app notification check");
                return false;
            }

            Log.i(TAG, "Creating in-app notification...");
            String tag = config.getNotificationTag();
            if (tag != null && tag.equals("MessengerNotification")) {
                Log.i(TAG, "Suppressing messenger notification for active application");
                return true;
            }
            JSONObject json = bundleToJson(config.getPushBundle());
            // These puts overwrite bundle keys of the same name, so a bundle "title" is replaced
            // by the config title.
            json.put("title", config.getTitle());
            json.put("body", config.getDescription());
            json.put("url", config.getUrl());
            json.put("pushData", config.getPushData());
            boolean result = GrymMobileActivity.processInAppNotification(json.toString());

            if (result) Log.i(TAG, "In-app notification processed without errors");
            else Log.i(TAG, "In-app notification processing skipped");
            return result;

        } catch (Throwable exception) {
            Log.e(TAG, "makeInAppNotification exception: ", exception);
        }

        return false;
    }

    /**
     * Used only while the main activity is active. It plays sound and vibration, then opens the
     * URL directly, so no notification is posted. It returns false when the activity is inactive,
     * or after an exception once the sound may already have played.
     */
    private static boolean makeInstantNotification(Context context, boolean forceExternalOpen, GrymPushNotificationConfig config) {
        try {

            Log.i(TAG, "Creating instant notification...");

            GrymMobileActivity mainActivity = GrymMobileActivity.getInstance();
            if (null == mainActivity || !mainActivity.isActive()) {
                Log.i(TAG, "Main activity is not active, fallback to status bar notification");
                return false;
            }

            makeNotificationSound(context);
            makeNotificationVibration(context, DEFAULT_VIBRATION_TIME_MS);

            if (!forceExternalOpen)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the context here need not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(config.getUrl()));
                adjustIntentPackage(context, intent, config.getUrl());
                context.startActivity(intent);
            }
            else
            {
                // An external open goes through UriSmartOpener instead of a view intent.
                UriSmartOpener opener = new UriSmartOpener(context);
                opener.openUrlExternally(config.getUrl());
            }

            Log.i(TAG, "Instant notification created without errors");
            return true;

        } catch (Throwable exception) {
            Log.e(TAG, "makeInstantNotification exception: ", exception);
        }

        return false;
    }

    private static void makeStatusBarNotification(Context context, boolean terminateProcess, GrymPushNotificationConfig config) {
        try {
            Log.i(TAG, "Creating status bar notification...");

            // Notification channels must exist before a notification that uses one is posted on
            // Android O and later.
            NotificationChannels.initialize(context.getApplicationContext());

            // CLEAR_TASK with NEW_TASK makes the relay activity start a fresh task when the
            // notification is tapped.
            Intent resultIntent = new Intent(context, IntentRelayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK).setPackage(context.getPackageName());
            resultIntent.putExtra("ExternalUrl", config.getUrl());
            resultIntent.putExtra("PushJournalData", config.getPushJournalData());
            resultIntent.putExtra("PushData", config.getPushData());
            if (terminateProcess) {
                // The extra is set only for external opens; it is absent otherwise, not false.
                resultIntent.putExtra("OpenExternally", true);
            }
            String pushTag = config.getPushTag();
            if (pushTag != null) {
                resultIntent.putExtra("ExternalUrlPushTag", pushTag);
            }
            Bundle clickTrackingBundle = config.getPushBundle();
            if (clickTrackingBundle != null) {
                resultIntent.putExtra("ClickTrackingBundle", clickTrackingBundle);
            }

            // The PendingIntent to launch our activity even if we're not running
            PendingIntent pending = PendingIntent.getActivity(
                    context,
                    config.getRequestCode(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Compose the Notification
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setColor(context.getResources().getColor(AppResources.color.notification_color))
                    .setContentIntent(pending)
                    .setContentTitle(config.getTitle())
                    .setNumber(config.getBadgeCount())
                    .setShowWhen(config.getShowWhen() && config.getSentTime() > 0)
                    .setSmallIcon(AppResources.drawable.icon_notification)
                    .setWhen(config.getSentTime())
                    .addExtras(clickTrackingBundle);

            String text = config.getDescription();
            if (null != text && !text.isEmpty()) {
                builder.setContentText(text)
                        .setStyle(new Notification.BigTextStyle().bigText(text));
            }

            // Sound
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(config.getNotificationChannelId());
            else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setVibrate(new long[] { DEFAULT_VIBRATION_TIME_MS, DEFAULT_VIBRATION_TIME_MS });
            }

            // Show image, if provided
            String iconUrl = config.getIconUrl();
            if (null != iconUrl && !iconUrl.isEmpty()) {
                // Downloads the icon on the calling thread. Any failure only leaves out the large
                // icon.
                try (InputStream inputStream = new URL(iconUrl).openStream()) {
                    Bitmap icon = BitmapFactory.decodeStream(inputStream);
                    if (icon != null) {
                        builder.setLargeIcon(icon);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "Error setting large icon for notification: ", ex);
                }
            }

            // Notify
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel old notifications if it was passed
            int canceledNotification = config.getCanceledNotificationId();
            // -1 means there is nothing to cancel. Otherwise the old notification is cancelled
            // under the same tag as the new one.
            if (canceledNotification != -1) {
                notificationManager.cancel(config.getNotificationTag(), canceledNotification);
            }
            // Notify
            notificationManager.notify(config.getNotificationTag(), config.getNotificationId(), builder.build());

            Log.i(TAG, "Status bar notification created without errors");
        } catch (Throwable exception) {
            Log.e(TAG, "makeStatusBarNotification exception: ", exception);
        }
    }

    /**
     * A null or empty tag is never suppressed. A failed preference read returns true, so that push
     * is dropped.
     */
    private static boolean isPushTagRecorded(Context context, String pushTag) {
        if (pushTag != null && !pushTag.isEmpty()) {
            try {
                Log.i(TAG, "Checking if tagged push has already been shown...");
                boolean result = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS).getBoolean(SETTINGS_TAG_PREFIX + pushTag, false);
                if (result) {
                    Log.i(TAG, "Push with this tag has already been shown, ignoring");
                } else {
                    Log.i(TAG, "Push with this tag has not been shown yet");
                }

                return result;
            } catch (Throwable exception) {
                Log.e(TAG, "isPushTagRecorded exception: ", exception);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * apply writes asynchronously. Null or empty tags are ignored, matching isPushTagRecorded.
     */
    public static void recordPushTag(Context context, String pushTag) {
        if (pushTag != null && !pushTag.isEmpty()) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS).edit();
                editor.putBoolean(SETTINGS_TAG_PREFIX + pushTag, true);
                editor.apply();
            } catch (Throwable exception) {
                Log.e(TAG, "recordPushTag: exception: ", exception);
            }
        }
    }

    /**
     * Tries instant delivery first, then in-app, then the status bar. forceNotification skips the
     * instant step, and terminateProcess skips the in-app step. With both false and the main
     * activity inactive, the instant and in-app steps both fail and a status bar notification is
     * posted.
     */
    public static void urlNotification(Context context, boolean forceNotification, boolean terminateProcess, String url, String reportUrl, String title, String description, String pushTag, long sentTime, Bundle bundle) {
        try {
            Log.i(TAG, "Processing push notification...");

            if (isPushTagRecorded(context, pushTag)) {
                return;
            }

            GrymPushNotificationConfig config = GrymPushNotificationConfigFactory.create(context, title, description, url, reportUrl, sentTime, bundle, pushTag);

            // Tracking and journaling happen before delivery, so the push is counted as received
            // even if every delivery attempt fails.
            AnalyticsTracker.trackUrlPushBundle(context, false, config.getPushTag(), config.getPushBundle());
            PushJournal.log(context, PushJournal.PUSH_RECEIVED, config.getPushJournalData());

            if (forceNotification || !makeInstantNotification(context, terminateProcess, config)) {
                if (terminateProcess || !makeInAppNotification(config)) {
                    makeStatusBarNotification(context, terminateProcess, config);
                }
            }

        } catch (Throwable exception) {
            Log.e(TAG, "urlNotification exception: ", exception);
        }
    }

}

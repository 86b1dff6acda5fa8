/*
 * Registers the app's notification channel groups and channels with the system NotificationManager
 * once per process, and opens the system settings page for one channel. initialize creates two
 * groups first, then fourteen channels that refer to those groups by id, so the groups must be
 * created before the channels. A static flag, guarded by the class lock, makes repeat calls return
 * at once. Any failure inside is logged and not thrown. showSettings does not depend on
 * initialize; it only needs a channel id.
 */
package ru.selranex.qsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;


public class NotificationChannels {
    private static final String TAG = "Grym/NotifChannels";
    /**
     * Set before the API-level and NotificationManager checks. A call on Android below 8, or on a
     * device with no manager, therefore still counts as done, and later calls do not retry.
     */
    private static boolean sIsInitialized = false;

    /**
     * Synchronized on the class so that two concurrent callers cannot both pass the flag check and
     * register the channels twice. NotificationCreator.create calls this before every build, so
     * repeat calls must stay cheap.
     */
    synchronized static public void initialize(Context context) {
        // Catching Throwable stops registration at the first failing resource lookup or system
        // call without passing the error up. Channels after the failing block are then never
        // created, and because the flag is already set they are not retried.
        try {
            if (sIsInitialized)
                return;
            Log.i(TAG, "initialize");
            sIsInitialized = true;

            // Channels and channel groups exist only from API 26 (Android 8.0). Below that, the
            // classes used here are unavailable, so the method returns before touching them.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                Log.i(TAG, "Android < 8, not creating the channels.");
                return;
            }
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // getSystemService can return null for this service. In that case nothing is
            // registered, and the flag stays set.
            if (notificationManager == null) {
                Log.w(TAG, "No NotificationManager!");
                return;
            }

            {
                NoOpHelper.noOp();
                // The id "notificationGroup" is the key that the local and navigation channels
                // below pass to setGroup. Renaming it here means renaming every matching setGroup
                // argument. The visible title comes from a localized string resource.
                NotificationChannelGroup group = NotificationChannelGroupFactory.newChannelGroup("notificationGroup", context.getResources().getString(AppResources.string.notification_groups_notifications));
                notificationManager.createNotificationChannelGroup(group);
            }

            {
                NoOpHelper.noOp();
                // The id "pushNotificationsGroup" is the key used by the push channels further
                // down. Its title is also localized.
                NotificationChannelGroup group = NotificationChannelGroupFactory.newChannelGroup("pushNotificationsGroup", context.getResources().getString(AppResources.string.notification_groups_pushes));
                notificationManager.createNotificationChannelGroup(group);
            }

            {
                NoOpHelper.noOp();
                // Low importance means notifications on this channel make no sound and do not
                // peek. Lights, vibration and the badge are turned off as well.
                NotificationChannel channel =
                        new NotificationChannel("updateProgressNotificationChannel",
                                context.getResources().getString(AppResources.string.notification_channel_update),
                                NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                // Creating a channel with an id that already exists updates only its name and
                // description and keeps the user's settings. Changing these behaviour flags
                // therefore has no effect on installs where the channel already exists; that needs
                // a new id.
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                NotificationChannel channel =
                        new NotificationChannel( "cityInstalledNotificationChannel",
                                context.getResources().getString(AppResources.string.notification_channel_city_installed),
                                NotificationManager.IMPORTANCE_LOW);
                // Turns on the green light and vibration. The pattern array alternates off and on
                // durations in milliseconds, so {250, 250} waits 250 ms and then vibrates for 250
                // ms.
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // Default importance, but setSound(null, null) clears the sound, so notifications
                // appear without an audible alert. Bypassing Do Not Disturb and public lock-screen
                // visibility let the navigation notification show during Do Not Disturb and in
                // full on the lock screen.
                NotificationChannel channel =
                        new NotificationChannel("appBackgroundNavigationChannel",
                                context.getResources().getString(AppResources.string.notification_channel_background_navigation),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(true);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // Same settings as appBackgroundNavigationChannel except IMPORTANCE_HIGH, which
                // lets the notification pop up as a heads-up. NotificationCreator picks this
                // channel when Visibility is "maximum" and Popup is "yes".
                NotificationChannel channel =
                        new NotificationChannel("appBackgroundNavigationChannelPopup",
                                context.getResources().getString(AppResources.string.notification_channel_background_navigation_popup),
                                NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(true);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // NotificationCreator uses this channel whenever wearable specifics are enabled.
                // Unlike the two other background navigation channels, it neither bypasses Do Not
                // Disturb nor sets lock-screen visibility.
                NotificationChannel channel =
                        new NotificationChannel("appBackgroundNavigationChannelWearable",
                                context.getResources().getString(AppResources.string.notification_channel_background_navigation_wearable),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            {
                NoOpHelper.noOp();
                // The default channel in NotificationCreator, used when neither wearable mode nor
                // maximum visibility is requested.
                NotificationChannel channel =
                        new NotificationChannel("appFunctioningNotificationChannel",
                                context.getResources().getString(AppResources.string.notification_channel_app_functioning),
                                NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // Configured the same way as appFunctioningNotificationChannel but under its own
                // id, so the user can change it separately in system settings.
                NotificationChannel channel =
                        new NotificationChannel("mediaUploadNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_app_functioning),
                                NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setGroup("notificationGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // The push channels from here on share the green light, the 250 ms vibration
                // pattern and the push group. They differ in importance, badge and label.
                NotificationChannel channel =
                        new NotificationChannel("friendsNotificationChannel",
                                context.getResources().getString(AppResources.string.notification_channel_friends_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                // The badge is enabled, unlike on every channel in the local group, so these
                // notifications can show a launcher badge.
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                NotificationChannel channel =
                        new NotificationChannel("geofenceNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_geofence_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                NotificationChannel channel =
                        new NotificationChannel("bumpNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_bump_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // The only push channel at IMPORTANCE_HIGH, so its notifications can appear as
                // heads-up pop-ups.
                NotificationChannel channel =
                        new NotificationChannel("messengerNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_private_messages),
                                NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                NotificationChannel channel =
                        new NotificationChannel("meetsNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_meets_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                NotificationChannel channel =
                        new NotificationChannel("travelNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_travel_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            {
                NoOpHelper.noOp();
                // General push channel; it matches the other push channels except that its badge
                // is off.
                NotificationChannel channel =
                        new NotificationChannel("pushNotificationsChannel",
                                context.getResources().getString(AppResources.string.notification_channel_general_messages),
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{250, 250});
                channel.setGroup("pushNotificationsGroup");
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Throwable e) {
            // Logs the failure; the rest of the registration is skipped, and the caller continues
            // normally.
            Log.e(TAG, "initialize() exception: ", e);
        }
    }

    /**
     * Returns false below Android 8 or when building or starting the intent throws. It returns
     * true once startActivity returns without an exception.
     */
    static public boolean showSettings(Context context, String channel) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return false;
        }
        try {
            Log.i(TAG, "showSettings");
            // EXTRA_APP_PACKAGE and EXTRA_CHANNEL_ID together select which app's channel the
            // settings screen shows. The id is expected to be one of those created in initialize.
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
            return true;
        } catch (Throwable ex) {
            Log.e(TAG, "showSettings exception: ", ex);
            return false;
        }
    }
}

/*
 * Handles intents from notifications and broadcasts by testing a fixed sequence of predicates and
 * running the handler of the first one that matches. The handlers stop the running activity, open
 * a URL from a push, pass a notification button callback to native code, start an auto update, or
 * route other update commands to a service or to UpdateNotification. Push data from a URL click
 * stays in a static field until getPushData takes it. getPushAvailability separately reports
 * whether notifications can be shown: 0 for unknown, 1 for allowed, 2 for denied.
 */
package ru.selranex.dgismobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import ru.selranex.firebase.GrymPushNotification;
import ru.selranex.logging.Log;
import ru.selranex.statistic.AnalyticsTracker;
import ru.selranex.statistic.PushJournal;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "Grym/NotificationReceiver";

    public static final String URL_ACTION = "ru.selranex.dgismobile.EXTERNAL_URL";

    /**
     * Set when a URL push is clicked and cleared by getPushData, so each value is handed out at
     * most once. Because the field is static, every caller in the process shares it.
     */
    private static String mPushData = null;
    private static String mPushJournalData = null;

    private static final int PUSH_AVAIBILITY_UNKNOWN = 0;
    private static final int PUSH_AVAIBILITY_ALLOWED = 1;
    private static final int PUSH_AVAIBILITY_DENIED = 2;

    /**
     * The broadcast path passes kill_receiver as true, which lets button handling bring the app to
     * the front.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        processIntent(context, intent, true);
    }

    /**
     * Returns true when a handler ran, and false for a null intent, an unrecognised intent or any
     * exception. Order matters: a stop flag wins even if the intent also carries a URL or a button
     * callback.
     */
    public static boolean processIntent(Context context, Intent intent, boolean kill_receiver) {
        try {
            Log.i(TAG, "processIntent");
            if (intent==null)
                return false;

            if (actionIsStopApplication(context, intent)) {
                actionProcessStopApplication(context, intent);
                return true;
            }
            if (actionIsExternalUrl(context, intent)) {
                actionProcessExternalUrl(context, intent);
                return true;
            }
            if (actionIsNotificationButton(context, intent)) {
                actionProcessNotificationButton(context, intent, kill_receiver);
                return true;
            }
            // This check and the next both read UpdateNotificationCommand and split on the value
            // "autoUpdate", so at most one of them matches.
            if (actionIsAutoUpdateInActivity(context, intent)) {
                actionProcessAutoUpdateInActivity(context, intent);
                return true;
            }
            if (actionIsUpdateNotificationCommand(context, intent)) {
                actionProcessUpdateNotificationCommand(context, intent, kill_receiver);
                return true;
            }
            Log.i(TAG, "processIntent: doesn't look like my intent.");
        } catch (Throwable t) {
            Log.e(TAG, "processIntent exception: ", t);
        }
        return false;
    }
    public static boolean actionIsStopApplication(Context context, Intent intent) {
        return intent.getBooleanExtra("ru.selranex.dgismobile.GrymMobileActivity.STOP", false);
    }
    public static void  actionProcessStopApplication(Context context, Intent intent) {
        try {
            Log.i(TAG, "actionProcessStopApplication");
            GrymMobileActivity activity = GrymMobileActivity.getInstance();
            if (activity != null) {
                Log.i(TAG, "actionProcessStopApplication: stopping app");
                activity.stopApplication();
            } else {
                Log.i(TAG, "actionProcessStopApplication: no activity instance");
            }
        } catch (Throwable t) {
            Log.e(TAG, "actionProcessStopApplication: exception in stop command: ", t);
            // If stopping through the activity throws, the process is ended directly so the stop
            // request still takes effect.
            System.exit(0);
        }
    }

    public static boolean actionIsExternalUrl(Context context, Intent intent) {
        String url = intent.getStringExtra("ExternalUrl");
        return url!=null && url.length()>0;
    }
    public static void actionProcessExternalUrl(Context context, Intent intent) {
        try {
            Log.i(TAG, "actionProcessExternalUrl");
            String url = intent.getStringExtra("ExternalUrl");
            if (url==null || url.isEmpty()) {
                Log.e(TAG, "actionProcessExternalUrl: empty URL!");
                return;
            }

            boolean force_external_open = intent.getBooleanExtra("OpenExternally", false);
            if (force_external_open) {
                Log.i(TAG, "actionProcessExternalUrl: got intent to open URL externally.");
            } else {
                Log.i(TAG, "actionProcessExternalUrl: got intent to open URL.");
            }

            // Both extras are overwritten on every URL click, even with null, so only the data of
            // the latest click is kept.
            mPushJournalData = intent.getStringExtra("PushJournalData");
            mPushData = intent.getStringExtra("PushData");

            PushJournal.log(context, PushJournal.PUSH_CLICKED, mPushJournalData);

            // A failure to launch the viewer is caught here so that the push tag and the analytics
            // below are still recorded.
            try {
                if (force_external_open) {
                    Log.i(TAG, "actionProcessExternalUrl: opening URL externally.");
                    (new UriSmartOpener(context)).openUrlExternally(url);
                } else {
                    Log.i(TAG, "actionProcessExternalUrl: creating generic intent (without force open externally)");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here may be a receiver
                    // or application context rather than an activity.
                    Intent generic_intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GrymPushNotification.adjustIntentPackage(context, generic_intent, url);
                    context.startActivity(generic_intent);
                }
            } catch (Throwable t) {
                Log.e(TAG, "actionProcessExternalUrl: failed to start intent: ", t);
            }

            String tag = intent.getStringExtra("ExternalUrlPushTag");
            GrymPushNotification.recordPushTag(context, tag);
            AnalyticsTracker.trackUrlPushBundle(context, true, tag, intent.getBundleExtra("ClickTrackingBundle"));
        } catch (Throwable t) {
            Log.e(TAG, "actionProcessExternalUrl exception: ", t);
        }
    }
    public static boolean actionIsNotificationButton(Context context, Intent intent) {
        String natCb = intent.getStringExtra("KeepaliveButtonCallback");
        return natCb!=null && !natCb.isEmpty();
    }
    public static void actionProcessNotificationButton(Context context, Intent intent, boolean kill_receiver) {
        try {
            String natCb = intent.getStringExtra("KeepaliveButtonCallback");
            Log.i(TAG, "actionProcessNotificationButton: process button callback: " + natCb);
            // The callback goes to native code only while an activity instance exists; otherwise
            // the tap is logged and dropped.
            if (GrymMobileActivity.getInstance() != null) {
                try {
                    GrymMobileActivity.nativeNotificationButtonCallback(natCb);
                } catch(Throwable t) {
                    Log.e(TAG, "actionProcessNotificationButton: KeepaliveButtonCallback exception: " + t);
                }
                // The app is brought to the front only on the receiver path and only when
                // BringToForeground is exactly "1". The CLOSE_SYSTEM_DIALOGS broadcast closes the
                // notification shade before the activity starts.
                if (kill_receiver) {
                    String fg = intent.getStringExtra("BringToForeground");
                    if (fg!=null && fg.equals("1")) {
                        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        Intent startAppIntent = GrymMobileActivity.startAppIntent(context);
                        context.startActivity(startAppIntent);
                    }
                }
            } else {
                Log.e(TAG, "actionProcessNotificationButton: null Activity!");
            }
        } catch (Throwable t) {
            Log.e(TAG, "actionProcessNotificationButton exception: ", t);
        }
    }
    public static boolean actionIsAutoUpdateInActivity(Context context, Intent intent) {
        String action = intent.getStringExtra("UpdateNotificationCommand");
        return action!=null && action.equals("autoUpdate");
    }
    public static void actionProcessAutoUpdateInActivity(Context context, Intent intent) {
        try {
            Log.i(TAG, "actionProcessAutoUpdateInActivity");
            if (GrymMobileActivity.getInstance() != null) {
                GrymMobileActivity.sendStartAutoUpdate();
            } else {
                Log.e(TAG, "actionProcessAutoUpdateInActivity: no running GrymMobileActivity!");
                return;
            }
        } catch (Throwable t) {
            Log.e(TAG, "actionProcessNotificationButton exception: ", t);
        }
    }
    public static boolean actionIsUpdateNotificationCommand(Context context, Intent intent) {
        String action = intent.getStringExtra("UpdateNotificationCommand");
        return action!=null && !action.equals("autoUpdate");
    }
    @SuppressWarnings("deprecation")
    public static void actionProcessUpdateNotificationCommand(Context context,
        Intent intent, boolean kill_receiver) {
        try {
            Log.i(TAG, "actionProcessUpdateNotificationCommand");
            String action = intent.getStringExtra("UpdateNotificationCommand");
            // In service mode the command goes to UpdateService through an explicit component and
            // package, carrying the same command string. Otherwise the whole intent goes to
            // UpdateNotification with the caller's kill_receiver flag.
            boolean service_mode = intent.getBooleanExtra("ServiceMode", false);
            if (service_mode) {
                try {
                    Log.i(TAG, "actionProcessUpdateNotificationCommand: notifying service (command: "
                        + ((action==null) ? "<null>" : action) + ") ...");
                    Intent bintent = new Intent(context, UpdateService.class);
                    bintent.putExtra("GoodIntent", true);
                    bintent.putExtra("ServiceMode", true);
                    bintent.putExtra("UpdateNotificationCommand", action);
                    bintent.setPackage(context.getPackageName());
                    // A failure to start the service is only logged, and the tap then has no other
                    // effect.
                    context.startService(bintent);
                } catch (Throwable t) {
                    Log.e(TAG, "actionProcessUpdateNotificationCommand: failed to notify service about notification tap: " + t);
                }
            } else {
                Log.i(TAG, "actionProcessUpdateNotificationCommand: non-service action...");
                UpdateNotification.processIntent(context, intent, kill_receiver);
            }
        } catch (Throwable t) {
            Log.e(TAG, "actionProcessUpdateNotificationCommand exception: ", t);
        }
    }

    /**
     * Example: on Android 8 or later with notifications enabled but the pushNotificationsChannel
     * importance set to none, this returns 2. If that channel was never created, it returns 0.
     * Below Android 7 no check is made and 0 is returned.
     */
    public static int getPushAvailability(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.areNotificationsEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String CHANNEL_ID = "pushNotificationsChannel";
                    NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
                    if (mChannel == null)
                        return PUSH_AVAIBILITY_UNKNOWN;

                    return (mChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) ?
                        PUSH_AVAIBILITY_DENIED : PUSH_AVAIBILITY_ALLOWED;
                } else {
                    return PUSH_AVAIBILITY_ALLOWED;
                }
            } else {
                return PUSH_AVAIBILITY_DENIED;
            }
        } else {
           return PUSH_AVAIBILITY_UNKNOWN;
        }
    }

    /**
     * Returns the data from the last URL click and clears it, so a second call returns null until
     * another click arrives.
     */
    public static String getPushData() {
      String ret = mPushData;
      mPushData = null;
      return ret;
    }
}

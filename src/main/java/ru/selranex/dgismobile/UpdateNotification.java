/*
 * Shows and updates an ongoing progress notification for work driven by native code, and routes
 * the notification's cancel and click actions back to native callbacks. The constructor,
 * setProgress and finish post their work to the main looper, so builder and notificationManager
 * are only touched on that thread. The constructor builds the notification, registers itself as
 * the static instance and hands the notification to a service. processIntent reads the command
 * extra carried by the notification's intents and uses the static instance, under the class lock,
 * to reach the native pointer. finish unregisters the instance, reposts the notification with a
 * new icon and asks the service to stop its foreground notification.
 */
package ru.selranex.dgismobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationChannels;
import ru.selranex.qsdk.ProcessInfo;

public class UpdateNotification {

    private static final String TAG = "Grym/UpdateNotification";

    /**
     * Process-wide switch, set only by cleanupAndDisableUpdateNotifications and never reset here;
     * once true, new instances skip building the notification and setProgress stops reposting it.
     */
    private static boolean sDisableUpdateNotifications = false;
    private boolean updateServiceMode = false;

    /**
     * Handle passed to cancelCallback and clickCallback; it stays zero until the constructor's
     * posted runnable runs, and processIntent skips the callbacks while it is zero.
     */
    private long nativePtr = 0;

    /**
     * Set only by the constructor's posted runnable, so it is null before that runs or if building
     * fails; setProgress guards on notificationManager being non-null for that reason.
     */
    private  Notification.Builder builder = null;
    private NotificationManager notificationManager  = null;
    /**
     * Most recently registered live notification, read by processIntent; every read and write
     * happens under the UpdateNotification.class lock.
     */
    private static UpdateNotification instance = null;
    /**
     * Set when construction fails or the user cancels, after which setProgress no longer reposts
     * this notification.
     */
    private boolean mDisableUpdate = false;
    /**
     * Set by finish under the class lock, so a finish that runs before the posted init keeps the
     * finished object from being registered as instance.
     */
    private boolean mFinished = false;

    /**
     * The cancel intent's action differs between the update service process and any other process,
     * so each process gets its own action string.
     */
    public static String getAction(Context context) {
        return (ProcessInfo.isInUpdateServiceProcess(context) ?
                    "ru.selranex.dgismobile.UPDATE_NOTIFICATION_SERVICE" :
                    "ru.selranex.dgismobile.UPDATE_NOTIFICATION");
    }

    /**
     * Setting the flag inside a posted runnable orders it with other main-thread work: runnables
     * already queued still run with notifications enabled, later ones see them disabled.
     */
    public static void cleanupAndDisableUpdateNotifications(final Context context) {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    Log.i(TAG, "cleanupAndDisableUpdateNotifications");
                    sDisableUpdateNotifications = true;
                    cleanupHangingNotification(context);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "cleanupAndDisableUpdateNotifications post exception: ", e);
        }
    }
    
    public static void cleanupHangingNotification(final Context context) {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 18 is the same id that setProgress and finish post the notification
                        // under.
                        if (notificationManager != null)
                            notificationManager.cancel(18);
                    } catch (Throwable e) {
                        Log.e(TAG, "cleanupHangingNotification exception: " + e);
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "cleanupHangingNotification post exception: ", e);
        }
    }

    /**
     * Returns at once; the fields are filled later on the main thread, and setProgress or finish
     * called afterwards are posted to the same looper, so their runnables run after this init.
     */
    UpdateNotification(Context context, long nativePtr, final String title, final String cancelButtonTitle, final boolean update_service_mode) {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    Log.d(TAG, "UpdateNotification init: \"" + title + "\" ptr = " + nativePtr);
                    UpdateNotification.this.nativePtr = nativePtr;
                    updateServiceMode = update_service_mode;
                    if (!sDisableUpdateNotifications) {
                        NotificationChannels.initialize(context.getApplicationContext());
                        try {
                            Intent cancelIntent = new Intent(getAction(context));
                            cancelIntent.putExtra("ServiceMode", update_service_mode);
                            cancelIntent.putExtra("UpdateNotificationCommand", "cancel");
                            cancelIntent.setPackage(context.getPackageName());
                            // Request codes 12 and 11 keep the cancel and click PendingIntents
                            // distinct; FLAG_UPDATE_CURRENT makes a matching existing
                            // PendingIntent take these extras.
                            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                            PendingIntent cancelIntentHolder = PendingIntent.getBroadcast(context, 12, cancelIntent, flag);

                            Intent clickIntent = GrymMobileActivity.startAppIntent(context);
                            clickIntent.putExtra("ServiceMode", update_service_mode);
                            clickIntent.putExtra("UpdateNotificationCommand", "click");
                            clickIntent.setPackage(context.getPackageName());

                            PendingIntent clickIntentHolder = PendingIntent.getActivity(context, 11, clickIntent, flag);
                            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            builder = new Notification.Builder(context);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                builder.setChannelId("updateProgressNotificationChannel");
                            // The bar starts indeterminate with a maximum of 100 until setProgress
                            // supplies a percent.
                            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                                    .setContentTitle(title)
                                    .setProgress(100, 0, true)
                                    .setNumber(0)
                                    .setOnlyAlertOnce(true)
                                    .setOngoing(true)
                                    .setContentIntent(clickIntentHolder)
                                    .setWhen(0)
                                    .setPriority(Notification.PRIORITY_LOW)
                                    .setShowWhen(false)
                                    .setLocalOnly(true)
                                    .setGroup("UpdateNotification")
                                .setColor(0xff30b300);

                            if (cancelIntentHolder != null)
                                builder
                                    .addAction(new Notification.Action.Builder(android.R.drawable.ic_media_pause, cancelButtonTitle, cancelIntentHolder).build());

                            // Registration is skipped if finish already ran, so a late init cannot
                            // leave a finished object reachable from processIntent.
                            synchronized (UpdateNotification.class) {
                                if (!mFinished) {
                                    if (instance != null)
                                        Log.i(TAG, "Replacing older UpdateNotification instance...");
                                    instance = UpdateNotification.this;
                                }
                            }
                            // The notification is not posted here; it travels as an extra to the
                            // service chosen by the mode, which is expected to show it.
                            Intent startNotification = new Intent(context, update_service_mode ? UpdateService.class : ApplicationUpdateService.class);
                            startNotification.putExtra(context.getPackageName() + ".StartForegroundNotification", builder.build());
                            // On SDK 35 and above the cancel PendingIntent is also passed along as
                            // the timeout intent.
                            if (cancelIntentHolder != null && Build.VERSION.SDK_INT >= 35) {
                                startNotification.putExtra(context.getPackageName() + ".TimeoutIntent", cancelIntentHolder);
                            }
                            startNotification.setPackage(context.getPackageName());

                            // Only ApplicationUpdateService is started as a foreground service on
                            // Android O and above; update service mode always uses startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !update_service_mode)
                                context.startForegroundService(startNotification);
                            else
                                context.startService(startNotification);
                        } catch (Throwable e) {
                            Log.e(TAG, "UpdateNotification constructor exception: ", e);
                            // Marking the update disabled keeps setProgress from touching a
                            // notification that failed to build.
                            mDisableUpdate = true;
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "UpdateNotification constructor post exception: ", e);
        }
    }
    public static native void cancelCallback(long nativePtr);
    public static native void clickCallback(long nativePtr);
    /**
     * The locked part runs at once on the calling thread, so processIntent stops reaching this
     * object before the posted part runs.
     */
    public void finish(final Context context) {
        try {
            synchronized (UpdateNotification.class) {
                mFinished = true;
                if (instance == UpdateNotification.this)
                    instance = null;
            }
            new Handler(context.getMainLooper()).post(() -> {
                try {
                    Log.d(TAG, "finish: runnable");
                    try {
                        // The notification is reposted under id 18 with the app icon before the
                        // service is told to stop its foreground notification.
                        builder.setSmallIcon(AppResources.drawable.icon_notification);
                        notificationManager.notify(18, builder.build());
                    } catch (Throwable e) {
                        Log.e(TAG, "finish: exception when changing the icon: ", e);
                    }
                    Intent stopNotification = new Intent(context, updateServiceMode ? UpdateService.class : ApplicationUpdateService.class);
                    stopNotification.putExtra(context.getPackageName() + ".StopForegroundNotification", true);
                    stopNotification.setPackage(context.getPackageName());
                    // In update service mode the stop request goes through startService; otherwise
                    // the intent is handed straight to ApplicationUpdateService.update in this
                    // process.
                    if (updateServiceMode) {
                        Log.i(TAG, "finish: sending intent to update service");
                        context.startService(stopNotification);
                    } else  {
                        Log.i(TAG, "finish: intent is directly processed by ApplicationUpdateService");
                        ApplicationUpdateService.update(context, stopNotification);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "finish() exception: " + e);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "finish() post exception: ", e);
        }
    }

    public void setProgress(Context context, int percent, final String title, final String status) {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        if (notificationManager != null &&
                            !sDisableUpdateNotifications &&
                            !mDisableUpdate) {
                            // For example percent 45 shows 45 of 100, while any negative percent
                            // shows an indeterminate bar; title and status replace the previous
                            // text each time.
                            builder
                                .setContentTitle(title)
                                .setContentText(status)
                                .setProgress(100, percent, percent < 0)
                            ;
                            try {
                                notificationManager.notify(18, builder.build());
                            } catch (NullPointerException e) {
                                Log.e(TAG, "setProgress NPE exception: " + e);
                            }
                        }
                    } catch (Throwable e) {
                       Log.e(TAG, "setProgress exception: ", e);
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "setProgress post exception: ", e);
        }
    }

    /**
     * Any command other than "cancel", including a missing extra, is treated as a click.
     */
    public static void processIntent(final Context context, Intent intent, boolean need_start_activity) {
        try {
            String command = intent.getStringExtra("UpdateNotificationCommand");
            if (command != null && command.equals("cancel")) {
                Log.i(TAG, "Cancel: notification cancelled.");
                synchronized (UpdateNotification.class) {
                    if (instance != null) {
                        // The flag is set even when nativePtr is still zero, so later progress
                        // updates are dropped whether or not the native side is told.
                        instance.mDisableUpdate = true;
                        if (instance.nativePtr != 0)
                            cancelCallback(instance.nativePtr);
                    }
                }
            } else {
                Log.i(TAG, "Click: notification clicked.");
                synchronized (UpdateNotification.class) {
                    try {
                        if (instance != null && instance.nativePtr != 0)
                            clickCallback(instance.nativePtr);
                    } catch (Throwable e) {
                        Log.e(TAG, "clickNotificationReceived: failed to call clickCallback: " + e);
                    }
                }
                // Either launches the activity asking it to show downloads, or, when starting it
                // is not allowed, calls showDownloads on an already running activity and only logs
                // if none exists.
                if (need_start_activity) {
                    Intent clickIntent = new Intent(context, GrymMobileActivity.class);
                    clickIntent.setPackage(context.getPackageName());
                    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    clickIntent.putExtra("ShowDownloads", true);
                    context.startActivity(clickIntent);
                } else {
                    GrymMobileActivity instance = GrymMobileActivity.getInstance();
                    if (instance == null)
                        Log.e(TAG, "GrymMobileActivity is not running & app start is disabled!");
                    else
                        instance.showDownloads();
                }
            }
        } catch (Throwable e)
        {
            Log.e(TAG, "processIntent exception: " + e);
        }
    }
}

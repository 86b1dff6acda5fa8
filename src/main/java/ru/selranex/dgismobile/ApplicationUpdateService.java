/*
 * Keeps a service in the foreground with a notification while an in-app update runs, and stops it
 * on request. Callers go through update, which starts the service with the intent or, when an
 * instance is already alive, passes the intent straight to onStartCommand. onStartCommand enters
 * foreground mode when the intent carries a notification and stops the service when it carries the
 * stop flag. A static weak reference set in onCreate lets update find the live instance.
 */
package ru.selranex.dgismobile;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import ru.selranex.logging.Log;

public class ApplicationUpdateService extends Service {

    /**
     * Intent extra key holding the notification used to start the service in foreground mode.
     * To leave foreground mode and stop the service, pass the intent extra
     * {@see stopNotificationKey} set to true.
     */
    public static String parceledNotificationKey(Context context) {
        return context.getPackageName() + ".StartForegroundNotification";
    }
    /**
     * Intent extra key for a boolean; true asks onStartCommand to leave foreground mode and stop
     * the service.
     */
    public static String stopNotificationKey(Context context) { return context.getPackageName() + ".StopForegroundNotification"; }
    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    private static final int SERVICE_START_MODE = START_NOT_STICKY; // alternative: START_STICKY

    private final static String TAG = "Grym/AppUpdateService";
    /**
     * PendingIntent taken from the ".TimeoutIntent" extra; onTimeout sends it.
     */
    private PendingIntent         mTimeoutIntent   = null;
    private boolean               mIsForeground    = false;
    private static WeakReference<ApplicationUpdateService> sInstance = null;

    @Override
    public IBinder onBind(final Intent intents) {
        return null;
    }

    /**
     * Removes the notification together with foreground mode and clears the flag. It then cleans
     * up any leftover update notification and stops the service. Errors are only logged.
     */
    private void terminateSelf() {
        try {
            stopForeground(true);
            mIsForeground = false;
            UpdateNotification.cleanupHangingNotification(getApplicationContext());
            stopSelf();
        } catch (final Throwable t) {
            Log.e(TAG, "terminateSelf exception: ", t);
        }
    }

    /**
     * Starts the service through the system when no instance exists. It does the same when an
     * instance exists outside foreground mode and the intent carries a notification, using
     * startForegroundService on API 26 and later. Otherwise, or if a start threw while an instance
     * was alive, the intent is delivered directly.
     */
    public static void update(Context context, Intent intent) {
        ApplicationUpdateService self = (sInstance == null) ? null : sInstance.get();
        try {
            if (self == null) {
                Log.i(TAG, "update: self is null, starting service");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.hasExtra(parceledNotificationKey(context))) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                return;
            } else if (!self.mIsForeground && intent.hasExtra(parceledNotificationKey(context))) {
                Log.i(TAG, "update: service is not in foreground mode, starting it");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                return;
            }
        } catch (final Throwable t) {
            Log.e(TAG, "update: exception while starting service: ", t);
        }
        // Reached when no start was attempted or a start threw. With no instance, a stop request
        // still removes a leftover notification.
        if (self == null) {
            Log.e(TAG, "update: failed to start service and self is also null, can't send the command.");
            if (intent.getBooleanExtra(stopNotificationKey(context), false)) {
                Log.w(TAG, "update: workaround cleanup");
                UpdateNotification.cleanupHangingNotification(context);
            }
        } else {
            // The -1 flag and start id mark a direct call for onStartCommand's logging.
            self.onStartCommand(intent, -1, -1);
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Held only weakly, so this static field does not keep a destroyed service in memory.
        sInstance = new WeakReference<>(this);
        try {
            // Called at creation so the service begins outside foreground mode, whatever state
            // came before.
            stopForeground(true);
        } catch (final Throwable t) {
            Log.e(TAG, "onCreate exception: ", t);
        }
        mIsForeground = false;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        mIsForeground = false;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.i(TAG, "onStart");
    }

    // flags and startId are both -1 when called directly from update()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(flags == -1 && startId == -1) {
            Log.i(TAG, "onStartCommand (direct call)");
        } else {
            Log.i(TAG, "onStartCommand flags=" + flags + ", startI=" + startId);
        }
        try
        {

            if(intent != null) {
                // The timeout intent comes with the notification (UpdateNotification) and is taken
                // from every intent, so a later intent replaces it, and one without the extra sets
                // it to null.
                mTimeoutIntent = intent.getParcelableExtra(getPackageName() + ".TimeoutIntent");
                Notification notification = intent.getParcelableExtra(parceledNotificationKey(getApplicationContext()));
                if(notification != null)
                {
                    Log.i(TAG, "onStartCommand: starting foreground mode...");
                    startForeground(18, notification);
                    // The flag lets update deliver later notification intents directly instead of
                    // starting the service again.
                    mIsForeground = true;
                } else {
                    if(intent.getBooleanExtra(ApplicationUpdateService.stopNotificationKey(getApplicationContext()), false)) {
                        Log.i(TAG, "onStartCommand: stopping...");
                        terminateSelf();
                    }
                }
            } else {
                Log.w(TAG, "onStartCommand: null intent!");
            }
        } catch (final Throwable t) {
            Log.e(TAG, "onStartCommand exception: ", t);
        }
        return SERVICE_START_MODE;
    }

    /**
     * Called when the system's time limit for this foreground service is reached. If a timeout
     * intent was supplied, it is sent and the service keeps running. Otherwise, or if sending
     * fails, the service stops itself.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.w(TAG, "In-app update service timeout, startId=" + startId + ", fgsType=" + fgsType);

        if (mTimeoutIntent != null) {
            try {
                mTimeoutIntent.send();
            } catch (final Throwable e) {
                Log.e(TAG, "Exception sending broadcast: ", e);
                terminateSelf();
            }
        } else {
            Log.e(TAG, "No timeout intent!");
            terminateSelf();
        }
    }
}

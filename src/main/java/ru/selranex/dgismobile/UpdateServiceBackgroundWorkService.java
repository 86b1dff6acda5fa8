/*
 * Keeps a foreground notification up, built from caller-supplied string extras, and lets other
 * code start, refresh and stop it through two static methods. The constructor publishes the live
 * instance through a weak static reference. startForegroundService uses that reference to refresh
 * the notification in place by calling onStartCommand directly when the service is already
 * foreground. stopForegroundService uses it to leave foreground and cancel notification 13. The
 * static methods and onStartCommand all lock the class object, so starts, refreshes and stops
 * never interleave. On a foreground-service timeout the work is handed to UpdateService with a
 * flag.
 */
package ru.selranex.dgismobile;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationCreator;

public class UpdateServiceBackgroundWorkService extends Service {

    private static final String TAG = "Grym/UpServiceBgWork";

    /**
     * Weak so the static helpers can reach a running instance without keeping a destroyed service
     * alive; each new instance overwrites it.
     */
    private static WeakReference<UpdateServiceBackgroundWorkService> sInstance;

    /**
     * Becomes true once onStartCommand handles a request carrying StartForegroundNotification;
     * only stopForegroundService clears it. It decides whether a new start request refreshes the
     * running instance in place.
     */
    private boolean mIsForeground = false;

    public UpdateServiceBackgroundWorkService() {
        sInstance = new WeakReference<>(this);
    }

    private void removeNotification() {
        try {
            Context context = getApplicationContext();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // Uses the same id 13 that onStartCommand passes to startForeground, so this removes
            // that notification.
            notificationManagerCompat.cancel(13);
        } catch (Throwable e) {
            Log.e(TAG, "removeNotification exception: ", e);
        }
    }

    public synchronized static void startForegroundService(Context context, Map<String, String> config) {
        Log.i(TAG, "startForegroundService");

        try {
            Intent intent = new Intent(context, UpdateServiceBackgroundWorkService.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("StartForegroundNotification", true);

            // Every config pair becomes a string extra, and NotificationCreator.create later
            // receives it through the intent.
            for (Map.Entry<String, String> entry: config.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            WeakReference<UpdateServiceBackgroundWorkService> weakService = sInstance;
            UpdateServiceBackgroundWorkService service = null;
            if (weakService != null) {
                service = weakService.get();
            }
            // Only a foreground instance is reused. If the reference is empty or the service never
            // went foreground, a normal start request is sent instead, and the -1 flags and
            // startId of the direct call only reach the log.
            if (service != null && service.mIsForeground) {
                // If the service is already running, call onStartCommand directly to update the notification.
                service.onStartCommand(intent, -1, -1);
                return;
            }

            // From Android O the service must be started with startForegroundService, which
            // obliges it to call startForeground soon after. onStartCommand does that because the
            // StartForegroundNotification extra is set to true above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            Log.e(TAG, "startForegroundService exception: ", e);
        }
    }

    public synchronized static void stopForegroundService(Context context) {
        Log.i(TAG, "stopForegroundService");
        try {
            WeakReference<UpdateServiceBackgroundWorkService> weakService = sInstance;
            UpdateServiceBackgroundWorkService service = null;
            if (weakService != null) {
                service = weakService.get();
            }
            if (service != null) {
                // A service that is not foreground is left untouched, but the keepalive stop below
                // still runs.
                if (service.mIsForeground) {
                    service.mIsForeground = false;
                    // Both branches remove the notification: STOP_FOREGROUND_REMOVE is the flag
                    // form available from N, and the boolean form serves older releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.stopForeground(STOP_FOREGROUND_REMOVE);
                    } else {
                        service.stopForeground(true);
                    }
                    service.removeNotification();
                }
            }

            // Try to stop the keep alive service just in case.
            context.stopService(
                new Intent(context, KeepaliveService.class)
                    .setPackage(context.getPackageName())
            );
        } catch (Throwable e) {
            Log.e(TAG, "stopForegroundService exception: ", e);
        }
    }    

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
	public void onDestroy() {
        Log.i(TAG, "onDestroy");
        removeNotification();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Locks the same class monitor as the static synchronized helpers, so a system-delivered
        // start cannot run while a direct call or a stop is in progress.
        synchronized(UpdateServiceBackgroundWorkService.class) {
            Log.i(TAG, "onStartCommand flags=" + flags + ", startId=" + startId);
            try {
                if (intent != null) {
                    Context context = getApplicationContext();
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                    boolean startForegroundNotification = intent.getBooleanExtra("StartForegroundNotification", false);
                    if (startForegroundNotification) {
                        // The lambda ignores its foreground argument and always yields an intent
                        // with the fixed UPDATE_SERVICE_BACKGROUND_WORK action.
                        NotificationCreator.IntentCreator intentCreator = (foreground) -> {
                            return new Intent("ru.selranex.dgismobile.UPDATE_SERVICE_BACKGROUND_WORK");
                        };

                        try {
                            Notification notification = NotificationCreator.create(context, intent, null, intentCreator, false);
                            startForeground(13, notification);
                        } catch (Throwable e) {
                            Log.e(TAG, "onStartCommand: failed to go foreground: ", e);
                        }

                        // From here on startForegroundService refreshes this instance directly
                        // instead of issuing a new start request.
                        mIsForeground = true;
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "onStartCommand exception: ", e);
            }
            // With START_NOT_STICKY, if the process is killed the system does not recreate the
            // service until another explicit start.
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.w(TAG, "onTimeout, startId=" + startId + ", fgsType=" + fgsType);
        try {
            // Restarts UpdateService with TimeoutReceived set; this service itself is not stopped
            // here.
            startService(
                new Intent(this, UpdateService.class)
                    .setPackage(getPackageName())
                    .putExtra("TimeoutReceived", true)
            );
        } catch (Throwable e) {
            Log.e(TAG, "onTimeout exception: ", e);
        }
    }

}

/*
 * Runs a started service that can move into the foreground with a notification built from intent
 * extras and copy that notification to paired watches. Static helpers pack commands into intent
 * extras (StartForegroundNotification with the caller's params, StopForegroundNotification, or
 * KeepaliveStart). onStartCommand dispatches on those extras while holding the same class lock
 * that the static synchronized helpers take. A weakly held activity, set through setActivity,
 * shows whether the app is still alive. When that activity is gone, the service clears its
 * notifications, may restart unfinished downloads through the updater, and stops itself.
 * Notification id 13 is the foreground one and 14 is the Wear-compatible copy.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.selranex.hms.HarmonyWatchHelper;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationCreator;
import ru.selranex.qsdk.V4options;

public class KeepaliveService extends Service {
  private static final String TAG = "Grym/KeepaliveService";

  /**
   * Held weakly, so it does not keep the activity from being collected. Null or cleared means the
   * app is treated as killed, and checkBadRestart then shuts the service down.
   */
  private static WeakReference<Activity> sActivity;

  /**
   * Set after a start-foreground command has been processed and cleared by stop or keepalive
   * commands. Repeat commands use it to skip re-posting notification 13, and
   * startForegroundService uses it to deliver commands directly.
   */
  private boolean mIsForeground = false;
  /**
   * Read in onCreate before checkBadRestart, because cleanup already uses it to decide whether to
   * log extra [Wear] lines.
   */
  private boolean mVerbose = false;

  /**
   * Last constructed instance, held weakly. startForegroundService uses it to reach a running
   * service without a new start request.
   */
  private static WeakReference<KeepaliveService> sInstance = null;

  public KeepaliveService() {
    sInstance = new WeakReference<>(this);
  }

  /**
   * Statics start empty in a new process, so a service the system recreates after the process died
   * finds no activity here. Returns true after the full shutdown, and callers must then do nothing
   * else.
   */
  private boolean checkBadRestart() {
    if (sActivity == null || sActivity.get() == null) {
      Log.i(TAG, "Checking for restart: activity is lost, looks like the application has been killed.");
      // Passes true, which cancels every notification of the app, not only ids 13 and 14.
      cleanup(true);
      // Runs before stopSelf so that unfinished foreground downloads are handed to the update
      // service.
      startUpdateServiceIfNecessary();
      stopForeground(true);
      stopSelf();
      return true;
    }

    return false;
  }

  /**
   * Passing false cancels only ids 13 and 14, and passing true cancels all notifications. Both
   * cases then remove the Harmony watch notification and stop the Wear companion. Any throwable is
   * logged, so teardown in the callers continues.
   */
  private void cleanup(boolean removeAll) {
    try {
      NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());

      if (removeAll)
        nm.cancelAll();
      else {
        nm.cancel(13);
        nm.cancel(14);
      }

      HarmonyWatchHelper.scanForDevicesAndRemoveNotification(getApplicationContext());

      WearConnection paired = WearConnection.instance(getApplicationContext());
      if (paired != null) {
        if (mVerbose)
          Log.i(TAG, "[Wear] cleanup(): stopping watch companion");

        paired.stopCompanionInterface();
      }
    } catch (Throwable ex) {
      Log.e(TAG, "cleanup exception: ", ex);
    }
  }

  /**
   * Must be called before the service is started. Otherwise onCreate and onStartCommand treat the
   * first command as a bad restart and the service stops itself.
   */
  public static void setActivity(Activity activity) {
    sActivity = new WeakReference<>(activity);
  }

  public static synchronized void startForegroundService(Context context, Map<String, String> params) {
    Log.i(TAG, "startForegroundService");
    try {
      Intent si = new Intent(context, KeepaliveService.class);
      si.setPackage(context.getPackageName());
      si.putExtra("StartForegroundNotification", true);
      // Each map entry becomes a string extra. For example, params {"IfNotForeground": "1"} make
      // an already-foreground service ignore the command.
      for (Map.Entry<String, String> entry : params.entrySet())
        si.putExtra(entry.getKey(), entry.getValue());

      KeepaliveService self = sInstance != null ? sInstance.get() : null;
      // Calls onStartCommand synchronously on the caller's thread with flags and startId set to
      // -1, and no system start request is made. Because of that, the wearable-only path, which
      // skips startForeground, does not conflict with the rule that a service started by
      // startForegroundService must call startForeground.
      if (self != null && self.mIsForeground) {
        self.onStartCommand(si, -1, -1);
      } else {
        // API 26 and later need startForegroundService to start a service that will enter the
        // foreground; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= 26)
          context.startForegroundService(si);
        else
          context.startService(si);
      }
    } catch (Throwable ex) {
      Log.e(TAG, "startForegroundService exception: ", ex);
    }
  }

  /**
   * The KeepaliveStart extra is handled like a stop-foreground command. The service stays running,
   * but without foreground state or notifications.
   */
  public static synchronized void startService(Context context) {
    Log.i(TAG, "startService");
    try {
      Intent si = new Intent(context, KeepaliveService.class);
      si.setPackage(context.getPackageName());
      si.putExtra("KeepaliveStart", true);
      context.startService(si);
    } catch (Throwable ex) {
      Log.e(TAG, "startService exception: ", ex);
    }
  }

  private void startUpdateServiceIfNecessary() {
    try {
      boolean updaterEnabled = UpdateReceiver.isEnabledCheck(getApplicationContext());
      boolean haveForegroundDownloads = UpdateService.unfinishedForegroundDownloadsFlagIsSet(getApplicationContext());

      Log.i(TAG, "Updater enabled: " + updaterEnabled + ", have foreground downloads: " + haveForegroundDownloads);

      // Starts the update service only when both conditions hold. Any failure is logged.
      if (updaterEnabled && haveForegroundDownloads)
        UpdateReceiver.sendStartUpdateService(getApplicationContext(), true);
    } catch (Throwable ex) {
      Log.e(TAG, "startUpdateServiceIfNecessary exception: ", ex);
    }
  }

  public static synchronized void stopForegroundService(Context context){
    Log.i(TAG, "stopForegroundService");
    try {
      // Watch cleanup runs directly in the caller. It sits in its own try block so that a failure
      // there still lets the stop command below be sent.
      HarmonyWatchHelper.smartNotificationRemove(context.getApplicationContext());

      WearConnection paired = WearConnection.instance(context.getApplicationContext());
      if (paired != null) {
        Log.i(TAG, "[Wear] stopForegroundService: stopping watch companion");
        paired.stopCompanionInterface();
      }
    } catch (Throwable ex) {
      Log.e(TAG, "[Wear] stopForegroundService: stopping watch companion exception: ", ex);
    }

    try {
      Intent si = new Intent(context, KeepaliveService.class);
      si.setPackage(context.getPackageName());
      si.putExtra("StopForegroundNotification", true);
      context.startService(si);
    }
    catch (Throwable ex) {
      Log.e(TAG, "stopForegroundService exception: ", ex);
    }
  }

  public static synchronized void stopService(Context context){
    Log.i(TAG, "stopService");
    try {
      // When the service stops, onDestroy cancels ids 13 and 14.
      context.stopService(new Intent(context, KeepaliveService.class).setPackage(context.getPackageName()));
    } catch (Throwable ex) {
      Log.e(TAG, "stopService exception: ", ex);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mVerbose = V4options.verboseMode(getApplicationContext());
    checkBadRestart();
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    // Cancels only ids 13 and 14, unlike the cancelAll on a bad restart.
    cleanup(false);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent paramIntent) {
    return null;
  }

  /**
   * Not reached from onStartCommand below, which does not call super.
   */
  @Override
  public void onStart(Intent intent, int startId) {
    Log.i(TAG, "onStart");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Uses the same lock as the static synchronized helpers, so commands delivered directly and by
    // the system never interleave. The lock is reentrant, so the direct call from
    // startForegroundService does not deadlock.
    synchronized (KeepaliveService.class) {
      Log.i(TAG, "onStartCommand flags=" + flags + ", startId=" + startId);
      try {
        if (!checkBadRestart()) {
          // The system restarts a sticky service with a null intent. The service then simply stays
          // alive.
          if (intent == null)
            return START_STICKY;

          Context appContext = getApplicationContext();
          NotificationManagerCompat nm = NotificationManagerCompat.from(appContext);
          WearConnection paired = WearConnection.instance(appContext);

          if (intent.getBooleanExtra("StartForegroundNotification", false)) {
            // The IfNotForeground extra takes effect with any non-null value, but only while the
            // service is already in the foreground.
            if (intent.getStringExtra("IfNotForeground") != null && mIsForeground) {
              Log.i(TAG, "Already started as foreground");
              return START_STICKY;
            } else {
              NotificationCreator.IntentCreator mobileIntentCreator = (boolean forToast) -> {
                return GrymMobileActivity.startAppIntent(appContext);
              };

              // Watch notifications open the UpdateNotification action, while toasts open the app
              // just as on the phone.
              NotificationCreator.IntentCreator wearableIntentCreator = (boolean forToast) -> {
                if (!forToast)
                  return new Intent(UpdateNotification.getAction(appContext));
                else
                  return GrymMobileActivity.startAppIntent(appContext);
              };

              try {
                // Skipped only when the service is already in the foreground and the intent is
                // marked wearable-only, so the first start command always posts id 13. A failure
                // is logged, and watch handling still runs.
                if (!mIsForeground || !NotificationCreator.updateWearableOnly(intent))
                  startForeground(13, NotificationCreator.create(appContext, intent, mobileIntentCreator, wearableIntentCreator, false));
              } catch (Throwable e) {
                Log.e(TAG, "onStartCommand: failed to go foreground: ", e);
              }

              boolean useWearOsNotification = true;
              boolean useHarmonyOsNotification = true;

              if (NotificationCreator.isTranslatableToWearable(intent, mVerbose)) {
                // explicitly disabled
                String flag = intent.getStringExtra("DisableWearOsNotification");
                // Only the exact value "yes" disables a channel. A missing extra or any other
                // value leaves it enabled.
                useWearOsNotification = flag == null || !flag.equals("yes");
                flag = intent.getStringExtra("DisableHarmonyOsNotification");
                useHarmonyOsNotification = flag == null || !flag.equals("yes");

                if (mVerbose)
                  Log.i(TAG, "[Wear] Translatable notification; enable WearOS: " + (useWearOsNotification ? "yes" : "no") + ", Harmony OS: " + (useHarmonyOsNotification ? "yes" : "no"));

                if (useWearOsNotification) {
                  boolean hasApi = paired.seenNearbyDevices();
                  boolean hasWatches = paired.seenNearbyDevicesWithCompanion();

                  // Starts node discovery only on the first command of a foreground session, when
                  // no devices have been seen yet and the API is not disabled.
                  if (!mIsForeground && !hasApi && !paired.isApiDisabled())
                    paired.findNodes();

                  // Devices seen without a companion get notification 14. When a companion is
                  // present, 14 is removed and the companion is notified instead. When no devices
                  // have been seen, nothing is sent to watches on this command.
                  if (hasApi && !hasWatches) {
                    if (mVerbose)
                      Log.i(TAG, "[Wear] Adding Wear-compatible notification");
                    nm.notify(14,
                      NotificationCreator.create(appContext, intent, mobileIntentCreator, wearableIntentCreator, true));
                  } else if (hasWatches) {
                    nm.cancel(14);
                    paired.notifyCompanion(intent, mobileIntentCreator, wearableIntentCreator);
                  }
                }

                if (useHarmonyOsNotification)
                  HarmonyWatchHelper.onNavigationInstruction(appContext, intent, mobileIntentCreator, wearableIntentCreator);
              } else {
                nm.cancel(14);
                HarmonyWatchHelper.smartNotificationRemove(appContext);

                if (mVerbose)
                  Log.i(TAG, "[Wear] onStartCommand: stopping watch companion because notification is not for wearable");

                paired.stopCompanionInterface();
              }

              // Set even if startForeground threw above.
              mIsForeground = true;
            }
          } else if (intent.getBooleanExtra("StopForegroundNotification", false) || intent.getBooleanExtra("KeepaliveStart", false)) {
            stopForeground(true);
            mIsForeground = false;

            nm.cancel(14);
            nm.cancel(13);

            HarmonyWatchHelper.smartNotificationRemove(appContext);

            if (mVerbose)
              Log.i(TAG, "[Wear] onStartCommand: stopping watch companion because the notification is stopping or switched to keepalive");

            paired.stopCompanionInterface();
          }

          return START_STICKY;
        }
      } catch (Throwable ex) {
        Log.e(TAG, "onStartCommand exception: ", ex);
      }
    }

    // Reached after a bad restart or an exception, so the system does not recreate the service.
    return START_NOT_STICKY;
  }

  @Override
  public void onTimeout(int startId, int fgsType) {
    // Only logs, using a created RuntimeException to record the call stack. The service is neither
    // stopped nor taken out of the foreground.
    String message = "Unexpected onTimeout, startId=" + startId + ", fgsType=" + fgsType;
    Log.e(TAG, message, new RuntimeException(message));
  }
}

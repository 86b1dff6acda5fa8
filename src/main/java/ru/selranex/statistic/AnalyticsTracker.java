/*
 * Fans out app analytics to AppsFlyer, MyTracker and Firebase providers held in static fields.
 * createInstance builds the providers on a low-priority background thread, then drains queued
 * actions on the main looper and sets mAnalyticsCreated. Every send method goes through
 * performAnalyticsAction, which posts to the main looper, drops the action when enabled() is
 * false, and otherwise runs it or queues it until creation finishes. Event parameters come from
 * buildParamsBundle or buildParamsMap, which merge fixed keys, the stored dimension and a JSON
 * object. About ten seconds after startup, device and storage details are pushed as user
 * properties and tracer info.
 */
package ru.selranex.statistic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

import ru.selranex.dgismobile.GrymMobileApplication;
import ru.selranex.firebase.GrymFirebaseMessagingService;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.Jurisdiction;
import ru.selranex.qsdk.SystemInformationCollector;
import ru.selranex.qsdk.V4options;
import ru.selranex.referral.ReferralStorage;
import ru.selranex.statistic.providers.AppsFlyerProvider;
import ru.selranex.statistic.providers.FirebaseProvider;
import ru.selranex.statistic.providers.MyTrackerProvider;

public class AnalyticsTracker {
  private static final String TAG = "Grym/AnalyticsTracker";
  private static final int INDEX_OF_DIMENSION_FIELD = 1;
  /**
   * Set by setDimension from an action runnable on the main looper; while it is null or empty, no
   * "dimension" key appears in any parameter set.
   */
  private static String mDimension = "";
  /**
   * Overwritten with the given vendor id on every createInstance call.
   */
  private static String mVendorId = "";
  /**
   * Name of the private SharedPreferences file that holds the last opened region code under
   * "dgs_regionCode".
   */
  private static final String PREFERENCES_KEY = "ru.selranex.statistic.ANALYTICS_TRACKER";
  /**
   * Each provider stays null until createInstance's background thread assigns it, and every use
   * checks for null, so an event for a missing provider is skipped without error.
   */
  private static volatile AppsFlyerProvider mAppsFlyerProvider = null;
  private static volatile FirebaseProvider mFirebaseProvider = null;
  private static volatile MyTrackerProvider mMyTrackerProvider = null;
  /**
   * Becomes true only at the end of the main-looper runnable that drains mActionQueue; until then
   * performAnalyticsAction queues actions instead of running them.
   */
  private static volatile boolean mAnalyticsCreated = false;
  /**
   * Read and written only by runnables posted to the main looper, so the drain in createInstance
   * and the enqueue in performAnalyticsAction never overlap.
   */
  private static LinkedList<Runnable> mActionQueue = new LinkedList<>();
  /**
   * Turned on by the "--gatest" option in createInstance; it only adds the detailed log lines.
   */
  private static boolean mVerbose = false;
  private static boolean mUpdaterStatisticsRun = false;
  /**
   * Holds the cached "--gadisable" result; the Initialized flag below makes enabled() read that
   * option once per process.
   */
  private static volatile boolean mAnalyticsDisabled = false;
  private static volatile boolean mAnalyticsDisabledInitialized = false;

  /**
   * Runs on the startup thread about ten seconds after createInstance. Each storage probe is
   * independent: a value stays -1 when its query throws, and the city value also stays -1 when
   * cityPath is null or empty. Integer division by 1048576 turns bytes into whole megabytes, so
   * 5,368,709,120 free bytes report as 5120, and anything under one megabyte reports as 0.
   */
  private static void collectUserProperties(final Context context, final String appBuild, final String locale, final String cityPath, final String vendorId, final String abi, final String displayType) {
    try {
      if (mVerbose) {
        Log.i(TAG, "collectUserProperties: filling in additional user properties...");
      }

      String packageName = context.getPackageName();
      String refferal = ReferralStorage.getReferral(context);
      String hadVersion = Boolean.toString(SystemInformationCollector.v3HasBeenInstalled(context));
      String v4BetaVersion = "";

      try {
        // A NameNotFoundException leaves v4BetaVersion as the empty string, and that value is
        // still sent as the property.
        PackageInfo pInfo = context.getPackageManager().getPackageInfo("ru.selranex.dgismobile4preview", 0);
        v4BetaVersion = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        // No such package, it's okay.
      }

      String developerTag = SystemInformationCollector.developerTag(context);
      boolean googlePlayInstalled = SystemInformationCollector.isGooglePlayInstalled(context);
      long freeInternalSize = -1;
      try {
        freeInternalSize = context.getFilesDir().getFreeSpace();
        freeInternalSize /= 1048576;
      } catch (Throwable throwable) {
        Log.e(TAG, "collectUserProperties: failed to get internal storage directory space: ", throwable);
      }
      long freeExternalSize = -1;
      try {
        freeExternalSize = Environment.getExternalStorageDirectory().getFreeSpace();
        freeExternalSize /= 1048576;
      } catch (Throwable throwable) {
        Log.e(TAG, "collectUserProperties: failed to get external storage directory space: " + throwable);
      }
      long cityFreeSize = -1;
      try {
        if (cityPath != null && !cityPath.isEmpty()) {
          File cityFile = new File(cityPath);
          cityFreeSize = cityFile.getFreeSpace();
          cityFreeSize /= 1048576;
        }
      } catch (Throwable throwable) {
        Log.e(TAG, "collectUserProperties: failed to get city storage directory space: " + throwable);
      }

      // Logged whether or not verbose mode is on.
      Log.i(TAG, "Internal storage: " + freeInternalSize + ", primary sdcard: " + freeExternalSize + ", city sdcard: " + cityFreeSize);

      ContentResolver resolver = context.getContentResolver();

      // The third argument is the fallback, so a setting missing from Settings.Global reports -1.0
      // instead of throwing.
      float animatorDurationScale = Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, -1);
      float transitionAnimationScale = Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, -1);
      float windowAnimationScale = Settings.Global.getFloat(resolver, Settings.Global.WINDOW_ANIMATION_SCALE, -1);

      // All Firebase properties share one try block, so an exception from one setter skips the
      // setters after it, while the tracer step below still runs.
      if (mFirebaseProvider != null) {
        try {
          mFirebaseProvider.setUserProperty("dgs_userHadV3Installed", hadVersion);
          mFirebaseProvider.setUserProperty("dgs_cpuAbi", abi);
          mFirebaseProvider.setUserProperty("dgs_appBuild", appBuild);
          mFirebaseProvider.setUserProperty("dgs_localeIdentifier", locale);
          mFirebaseProvider.setUserProperty("dgs_v4BetaVersion", v4BetaVersion);
          mFirebaseProvider.setUserProperty("dgs_developerTag", developerTag);
          mFirebaseProvider.setUserProperty("dgs_googlePlayInstalled", googlePlayInstalled ? "true" : "false");
          mFirebaseProvider.setUserProperty("dgs_freeDiskSpace", Long.toString(freeExternalSize));
          mFirebaseProvider.setUserProperty("dgs_freeDiskSpaceCityPat", Long.toString(cityFreeSize));
          mFirebaseProvider.setUserProperty("dgs_freeInternalSpace", Long.toString(freeInternalSize));
          mFirebaseProvider.setUserProperty("dgs_animator_as", Float.toString(animatorDurationScale));
          mFirebaseProvider.setUserProperty("dgs_transition_as", Float.toString(transitionAnimationScale));
          mFirebaseProvider.setUserProperty("dgs_window_as", Float.toString(windowAnimationScale));
          mFirebaseProvider.setUserProperty("dgs_ram", SystemInformationCollector.getMemorySizeRoundedGb(context));
          mFirebaseProvider.setUserProperty("dgs_displayType", displayType);
        } catch (Throwable throwable) {
          Log.e(TAG, "collectUserProperties: Firebase exception: ", throwable);
        }
      }

      // Only the display type is passed to MyTracker.
      if (mMyTrackerProvider != null) {
        mMyTrackerProvider.setUserProperty("dgs_displayType", displayType);
      }

      // Updating statistics.
      GrymMobileApplication application = (GrymMobileApplication)context.getApplicationContext();
      // Tracer values carry a " MB" suffix, while the Firebase properties above get the bare
      // numbers.
      application.setTracerSystemInfo("CurrentCPUABI", abi);
      application.setTracerSystemInfo("FreeDiskSpace", Long.toString(freeExternalSize) + " MB");
      application.setTracerSystemInfo("FreeDownloadsDiskSpace", Long.toString(cityFreeSize) + " MB");
      application.setTracerSystemInfo("FreeInternalSpace", Long.toString(freeInternalSize) + " MB");
      application.setTracerSystemInfo("RAMSize", SystemInformationCollector.getMemorySizeRoundedGb(context));
      application.setTracerSystemInfo("DisplayType", displayType);
      // Called once, after all six tracer values are set. If the application object is not a
      // GrymMobileApplication, the cast above throws and the outer catch logs it.
      application.commitTracerStrings();
    }
    catch (Throwable throwable) {
      Log.e(TAG, "collectUserProperties exception: " + throwable);
    }
  }

  /**
   * Returns at once and does all its work on a new minimum-priority thread. That thread stores the
   * vendor id and verbose flag, queues setDimension, creates the providers, and posts the queue
   * drain. It then pushes any existing FCM token, sleeps ten seconds and collects user properties.
   */
  public static void createInstance(final Activity activity, final String vendorId,
                                    final String firebaseAppInstanceId,
                                    final String buildVersion,
                                    final String localeIdentifier,
                                    final String storagePath,
                                    final String cpu_abi,
                                    final String appsFlyerId,
                                    final String displayType,
                                    final String myTrackerAppKey,
                                    final String appsFlyerAppKey,
                                    final String appsFlyerAntifraudSecret) {
    try {
      Thread myStartupThread = new Thread(() -> {
        try {
          // Sets a process-level background priority for this thread, in addition to the Java
          // priority set before start().
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

          Log.i(TAG, "createInstance");

          mVendorId = vendorId;
          if (V4options.contains(activity, "--gatest")) {
            Log.i(TAG, "--gatest found, enabling verbose mode.");
            mVerbose = true;
          }

          if (mVerbose) {
            Log.i(TAG, "Creating AnalyticsTracker instance for vendor id \"" + (vendorId != null ? vendorId : "null") +
                "\", user id \"" + firebaseAppInstanceId +
                "\", app instance id \"" + appsFlyerId +
                "\", build id \"" + buildVersion +
                "\", locale \"" + localeIdentifier +
                "\", city path \"" + storagePath +
                "\", abi \"" + cpu_abi +
                "\", display type \"" + displayType + "\".");
          }

          // Goes through performAnalyticsAction, so it is posted to the main looper before the
          // drain runnable below. It therefore lands in mActionQueue ahead of the drain, and
          // actions run by the drain see the dimension.
          setDimension(activity, vendorId);

          // Start Apps Flyer.
          mAppsFlyerProvider = AppsFlyerProvider.startAppsFlyer(activity, appsFlyerId, myTrackerAppKey, appsFlyerAppKey, appsFlyerAntifraudSecret);

          // Start My Tracker.
          mMyTrackerProvider = MyTrackerProvider.start(activity, appsFlyerId, myTrackerAppKey);

          // Start Firebase.
          try {
            // The Firebase provider is built only once per process, while the AppsFlyer and
            // MyTracker providers are replaced on every call. The user id is set only when a
            // non-empty instance id is given.
            if (mFirebaseProvider == null) {
              mFirebaseProvider = new FirebaseProvider(activity);
              if (firebaseAppInstanceId != null && !firebaseAppInstanceId.isEmpty()) {
                mFirebaseProvider.setUserId(firebaseAppInstanceId);
              }
            }
          } catch (Throwable throwable) {
            Log.e(TAG, "Exception while creating Firebase tracker: " + throwable);
          }

          Log.i(TAG, "Analytics engines created");

          // The drain runs on the main looper because mActionQueue is only touched there.
          new Handler(activity.getMainLooper()).post(() -> {
            try {
              // Called before mAnalyticsCreated is set. Its own posted runnable therefore runs
              // after this one finishes and, with the flag then true, executes directly instead of
              // being queued.
              setUserTrackingInSdks(activity, true);

              // When analytics is disabled, the queued actions are discarded without running,
              // because clear() below empties the queue in both cases.
              if (enabled(activity)) {
                for (Runnable runnable : mActionQueue) {
                  // Each queued action has its own try, so one failure does not stop the rest.
                  try {
                    runnable.run();
                  } catch (Throwable throwable) {
                    Log.e(TAG, "Queued action exception: ", throwable);
                  }
                }
              }

              mActionQueue.clear();
            } catch (Throwable throwable) {
              Log.e(TAG, "Processing action queue exception: ", throwable);
            }

            // Set even when draining threw, so later actions run directly.
            mAnalyticsCreated = true;
          });

        } catch (Throwable throwable) {
          Log.e(TAG, "AnalyticsTracker initialization exception: ", throwable);
        }

        // Runs even if initialization above failed; updateFcmToken itself goes through
        // performAnalyticsAction.
        try {
          // If we already have firebase push notification token, use it.
          String currentPushToken = GrymFirebaseMessagingService.getCurrentPushToken();
          if (currentPushToken != null && !currentPushToken.isEmpty()) {
            updateFcmToken(activity, currentPushToken);
          }
        } catch (Throwable throwable) {
          Log.e(TAG, "Updating push token on startup exception: ", throwable);
        }

        try {
          // An interrupt during this ten-second wait ends the thread, so user properties are never
          // collected.
          Thread.sleep(10000);
        } catch (Throwable throwable) {
          Log.i(TAG, "Sleeping before collecting user properties interrupted: " + throwable);
          return;
        }

        collectUserProperties(activity, buildVersion, localeIdentifier, storagePath, vendorId, cpu_abi, displayType);
      });

      myStartupThread.setPriority(Thread.MIN_PRIORITY);
      myStartupThread.start();
    } catch (Throwable throwable) {
      Log.e(TAG, "Failed to run analytics init thread: ", throwable);
    }
  }

  /**
   * Returns false when Jurisdiction.anonymize returns true, which is checked on every call, or
   * when "--gadisable" is present, which is read once and cached.
   */
  private static boolean enabled(final Context context) {
    if (!mAnalyticsDisabledInitialized) {
      mAnalyticsDisabled = V4options.contains(context, "--gadisable");
      mAnalyticsDisabledInitialized = true;
    }
    return !Jurisdiction.anonymize(context) && !mAnalyticsDisabled;
  }

  /**
   * Names shorter than 33 characters pass through unchanged; longer ones are cut to their first
   * 32, so a 40-character name loses its last 8. A null name throws inside the try, the empty
   * catch swallows it, and null is returned.
   */
  public static String fixEventNameLength(String eventName) {
    try {
      if (eventName.length() < 33) {
        return eventName;
      } else {
        Log.w(TAG, "Truncating event name \"" + eventName + "\".");
        return eventName.substring(0, 32);
      }
    }
    catch (Throwable throwable) {
    }

    return eventName;
  }

  /**
   * Delegates straight to AppsFlyerProvider, without the enabled() check or the action queue.
   */
  public static String getAppsFlyerUID(final Context context) {
    return AppsFlyerProvider.getAppsFlyerUID(context);
  }

  /**
   * Returns the code last stored by setLastSentOpenRegion, or null when none was stored or the
   * read throws.
   */
  public static String getLastSentOpenRegion(final Context context) {
    try {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
      return prefs.getString("dgs_regionCode", null);
    } catch (Throwable throwable) {
      Log.e(TAG, "getLastSentOpenRegion exception: ", throwable);
      return null;
    }
  }

  /**
   * The enabled() check happens when the posted runnable runs, not at call time. Calls from any
   * thread are serialized onto the main looper in the order they were posted. Before creation
   * finishes they wait in mActionQueue; afterwards they run at once. An exception from the action
   * is logged and not rethrown.
   */
  private static void performAnalyticsAction(final Context context, final Runnable runnable) {
    try {
      final Handler handler = new Handler(context.getMainLooper());
      handler.post(() -> {
        try {
          if (enabled(context)) {
            // mAnalyticsCreated is only set on the main looper, and this check also runs there, so
            // no action can slip between the drain and the flag.
            if (mAnalyticsCreated) {
              runnable.run();
            } else {
              mActionQueue.add(runnable);
            }
          }
        } catch (Throwable throwable) {
          Log.e(TAG, "performAnalyticsAction runnable exception: ", throwable);
        }
      });
    }
    catch (Throwable throwable) {
      Log.e(TAG, "performAnalyticsAction exception: ", throwable);
    }
  }

  /**
   * Sent only to AppsFlyer and MyTracker, not to Firebase.
   */
  public static void sendActivation(final Context context) {
    performAnalyticsAction(context, () -> {
      Log.i(TAG, "sendActivation");
      if (mAppsFlyerProvider != null) {
        mAppsFlyerProvider.trackEvent(context, "dgs_activation");
      }
      if (mMyTrackerProvider != null) {
        mMyTrackerProvider.trackEvent("dgs_activation");
      }
    });
  }

  /**
   * The firmId reaches sendScreen, which uses it only in its verbose log. When the flag is set,
   * AppsFlyer also gets the screen event with fixed revenue and currency values, queued as a
   * separate action.
   */
  public static void sendDirectoryObjectCardScreen(final Context context, final String firmId, final boolean shouldSendAppsFlyerEvent) {
    sendScreen(context, "DirectoryObjectCardScreen", firmId);
    if (shouldSendAppsFlyerEvent) {
      performAnalyticsAction(context, () -> {
        if (mVerbose) {
          Log.i(TAG, "sendDirectoryObjectCardScreen AppsFlyer");
        }
        if (mAppsFlyerProvider != null) {
          Map<String, Object> eventValues = new HashMap<>();
          eventValues.put("af_revenue", "2.6");
          eventValues.put("af_currency", "RUB");
          mAppsFlyerProvider.trackEvent(context, "DirectoryObjectCardScreen", eventValues);
        }
      });
    }
  }

  /**
   * Label and value are passed as null, so the parameter builders leave out those keys.
   */
  public static void sendEvent(final Context context, final String category, final String action, final String json) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendEvent " + category + ", " + action + ", " + json);
      }
      sendFirebaseEvent(category, action, null, null, json);
      sendMyTrackerEvent(category, action, null, null, json);
    });
  }

  public static void sendEvent(final Context context, final String category, final String action, final String label, final String json) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendEvent " + category + ", " + action + ", label " + label + ", " + json);
      }
      sendFirebaseEvent(category, action, label, null, json);
      sendMyTrackerEvent(category, action, label, null, json);
    });
  }

  /**
   * The value is boxed to Long here, so even 0 is sent as a "value" parameter.
   */
  public static void sendEvent(final Context context, final String category, final String action, final String label, final long value, final String json) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendEvent " + category + ", " + action + ", label " + label + ", value " + value + ", " + json);
      }
      sendFirebaseEvent(category, action, label, value, json);
      sendMyTrackerEvent(category, action, label, value, json);
    });
  }

  /**
   * The truncated action becomes the event name, while the full action still goes into "item_name"
   * inside the bundle. The inner try keeps a logEvent failure apart from a parameter-building
   * failure; both are only logged.
   */
  private static void sendFirebaseEvent(final String category, final String action, final String label, final Long value, final String json) {
    if (mFirebaseProvider != null) {
      try {
        String name = fixEventNameLength(action);
        Bundle bundle = buildParamsBundle(category, action, label, value, json);
        if (mVerbose) {
          Log.i(TAG, "Firebase event: category=" + (category == null ? "(null)" : category) +
              ", action=" + (action == null ? "(null)" : action) +
              ", label=" + (label == null ? "(null)" : label) +
              ", value=" + (value == null ? "(null)" : value.toString()) +
              ", name=" + name +
              ", bundle=" + bundle.toString());
        }

        try {
          mFirebaseProvider.logEvent(name, bundle);
        } catch (Throwable throwable) {
          Log.e(TAG, "sendFirebaseEvent: Firebase event exception: " + throwable);
        }
      }
      catch (Throwable throwable) {
        Log.e(TAG, "sendFirebaseEvent event exception: " + throwable);
      }
    }
  }

  /**
   * Mirrors sendFirebaseEvent, but builds a String map, so the value travels as its decimal text.
   */
  private static void sendMyTrackerEvent(final String category, final String action, final String label, final Long value, final String json) {
    if (mMyTrackerProvider == null) { return ; }
    try {
      String name = fixEventNameLength(action);
      Map<String, String> bundle = buildParamsMap(category, action, label, value, json);
      if (mVerbose) {
        Log.i(TAG, "MyTracker event: category=" + (category == null ? "(null)" : category) +
            ", action=" + (action == null ? "(null)" : action) +
            ", label=" + (label == null ? "(null)" : label) +
            ", value=" + (value == null ? "(null)" : value.toString()) +
            ", name=" + name +
            ", bundle=" + bundle.toString());
      }

      try {
        mMyTrackerProvider.trackEvent(name, bundle);
      } catch (Throwable throwable) {
        Log.e(TAG, "sendMyTrackerEvent: event exception: " + throwable);
      }
    }
    catch (Throwable throwable) {
      Log.e(TAG, "sendMyTrackerEvent event exception: " + throwable);
    }
  }

  public static void sendRegionDownloadFinished(final Context context, final String regionName, final String issueDate) {
    // Sends the region name as the label, 0 as the value and the issue date in the JSON slot,
    // through the Firebase and MyTracker paths. MyTracker then receives a second, separate
    // RegionDownloadFinished event from the action below.
    sendEvent(context, "Misc", "RegionDownloadFinished", regionName, 0, issueDate);

    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendRegionDownloadFinished AppsFlyer " + regionName);
      }

      if (mAppsFlyerProvider != null) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("dgs_regionName", regionName);
        mAppsFlyerProvider.trackEvent(context, "RegionDownloadFinished", eventValues);
      }

      if (mMyTrackerProvider != null) {
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("dgs_regionName", regionName);
        mMyTrackerProvider.trackEvent("RegionDownloadFinished", eventValues);
      }
    });
  }

  public static void sendRegionOpen(final Context context, final String regionCode, final String regionName, final String issueDate) {
    // The region code is stored and the tracer key is set on the caller's thread regardless of
    // enabled(), so both happen even when analytics is disabled; only the provider calls go
    // through the queue.
    setLastSentOpenRegion(context, regionCode);
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendRegionOpen " + regionCode + ", " + regionName + ", " + issueDate);
      }

      if (mFirebaseProvider != null) {
        mFirebaseProvider.setUserProperty("dgs_regionCode", regionCode);
        mFirebaseProvider.setUserProperty("dgs_issueDate", issueDate);
      }
      if (mAppsFlyerProvider != null) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("dgs_regionCode", regionCode);
        eventValues.put("dgs_regionName", regionName);
        eventValues.put("dgs_issueDate", issueDate);
        mAppsFlyerProvider.trackEvent(context, "dgs_regionOpen", eventValues);
      }

      if (mMyTrackerProvider != null) {
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("dgs_regionCode", regionCode);
        eventValues.put("dgs_regionName", regionName);
        eventValues.put("dgs_issueDate", issueDate);
        mMyTrackerProvider.trackEvent("dgs_regionOpen", eventValues);
      }
    });

    try {
      GrymMobileApplication application = (GrymMobileApplication)context.getApplicationContext();
      application.setTracerKey("RegionCode", regionCode);
      application.commitTracerStrings();
    }
    catch (Throwable throwable) {
      Log.e(TAG, "sendRegionOpen AppTracer exception: ", throwable);
    }
  }

  /**
   * The event name is truncated, but the untruncated name is still passed as the "screen" value.
   */
  public static void sendScreen(final Context context, final String name) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendScreen " + name);
      }

      String nameAdjusted = fixEventNameLength(name);
      if (mFirebaseProvider != null) {
        mFirebaseProvider.logEvent(nameAdjusted, "screen", name);
      }

      if (mMyTrackerProvider != null) {
        mMyTrackerProvider.trackEvent(nameAdjusted, "screen", name);
      }
    });
  }

  /**
   * objectId appears only in the verbose log line; otherwise this matches the one-argument
   * overload.
   */
  public static void sendScreen(final Context context, final String name, final String objectId) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendScreen " + name + ", " + objectId);
      }

      String nameAdjusted = fixEventNameLength(name);
      if (mFirebaseProvider != null) {
        mFirebaseProvider.logEvent(nameAdjusted, "screen", name);
      }

      if (mMyTrackerProvider != null) {
        mMyTrackerProvider.trackEvent(nameAdjusted, "screen", name);
      }
    });
  }

  /**
   * The duration becomes the event value, with no JSON, through the same Firebase and MyTracker
   * paths as sendEvent.
   */
  public static void sendTiming(final Context context, final String category, final String name, final String label, final long milliseconds) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "sendTiming " + category + ", " + name + ", label " + label + ", value " + milliseconds);
      }
      sendFirebaseEvent(category, name, label, milliseconds, null);
      sendMyTrackerEvent(category, name, label, milliseconds, null);
    });
  }

  /**
   * MyTracker always receives "UserSearched", while AppsFlyer receives it only when
   * shouldSendAppsFlyerEvent is true. With flags false and true, dgs_firstSearch goes to both
   * providers and UserSearched goes to MyTracker only.
   */
  public static void sendUserSearched(final Context context, final String firmId, final boolean shouldSendAppsFlyerEvent, final boolean isItFirstSearchEver) {
    performAnalyticsAction(context, () -> {
      if (isItFirstSearchEver) {
        Log.i(TAG, "sendUserSearched: sending first search event");
        if (mAppsFlyerProvider != null) {
          mAppsFlyerProvider.trackEvent(context, "dgs_firstSearch");
        }
        if (mMyTrackerProvider != null) {
          mMyTrackerProvider.trackEvent("dgs_firstSearch");
        }
      }

      if (shouldSendAppsFlyerEvent) {
        if (mVerbose) {
          Log.i(TAG, "sendUserSearched AppsFlyer");
        }

        if (mAppsFlyerProvider != null) {
          mAppsFlyerProvider.trackEvent(context, "UserSearched");
        }
      }

      if (mVerbose) {
        Log.i(TAG, "sendUserSearched MyTracker");
      }

      if (mMyTrackerProvider != null) {
        mMyTrackerProvider.trackEvent("UserSearched");
      }
    });
  }

  private static boolean isFlagSet(final int flag, final int flags) {
    return (flags & flag) == flag;
  }

  /**
   * Going through the queue means the value is assigned on the main looper, the thread that reads
   * it while building parameters. When analytics is disabled, the assignment never happens.
   */
  private static void setDimension(final Context context, final String dimension) {
    performAnalyticsAction(context, () -> {
      if (mVerbose) {
        Log.i(TAG, "setDimension \"" + dimension + "\"");
      }

      mDimension = dimension;
    });
  }

  /**
   * Fixed keys are put first and JSON keys after, so a JSON key such as "item_name" overwrites the
   * fixed one. Every JSON value is stored as text: {"count":3,"src":"menu"} adds "count" as "3"
   * and "src" as "menu". Invalid JSON throws before any key is added, so it is logged and only the
   * fixed keys are returned.
   */
  private static Bundle buildParamsBundle(final String category, final String action, final String label, final Long value, final String json) {
    Bundle result = new Bundle();
    if (category != null && !category.isEmpty()) { result.putString("item_category", category); }
    if (action != null && !action.isEmpty()) { result.putString("item_name", action); }
    if (label != null && !label.isEmpty()) { result.putString("item_id", label); }
    if (value != null) { result.putLong("value", value); }
    if (mDimension != null && !mDimension.isEmpty()) { result.putString("dimension", mDimension); }

    if (json != null && !json.isEmpty()) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          result.putString(key, jsonObject.get(key).toString());
        }
      } catch (Throwable throwable) {
        Log.e(TAG, "Failed to parse properties", throwable);
      }
    }
    return result;
  }

  /**
   * Follows the same rules as buildParamsBundle, with the value written as decimal text, so 1500
   * becomes "1500".
   */
  private static Map<String, String> buildParamsMap(final String category, final String action, final String label, final Long value, final String json) {
    Map<String, String> result = new HashMap<>();
    if (category != null && !category.isEmpty()) { result.put("item_category", category); }
    if (action != null && !action.isEmpty()) { result.put("item_name", action); }
    if (label != null && !label.isEmpty()) { result.put("item_id", label); }
    if (value != null) { result.put("value", Long.toString(value)); }
    if (mDimension != null && !mDimension.isEmpty()) { result.put("dimension", mDimension); }

    if (json != null && !json.isEmpty()) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          result.put(key, jsonObject.get(key).toString());
        }
      } catch (Throwable throwable) {
        Log.e(TAG, "Failed to parse properties", throwable);
      }
    }
    return result;
  }

  /**
   * Null, empty and "Universe" codes are not stored, so the previously stored code is kept.
   * commit() writes synchronously on the caller's thread, and the method returns null in every
   * case.
   */
  private static String setLastSentOpenRegion(final Context context, final String regionId) {
    try {
      if (regionId != null && !regionId.isEmpty() && !regionId.equals("Universe")) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dgs_regionCode", regionId);
        editor.commit();
      }
    } catch (Throwable throwable) {
      Log.e(TAG, "setLastSentOpenRegion exception: ", throwable);
    }

    return null;
  }

  /**
   * Queued like every other action; the drain in createInstance calls it with true.
   */
  public static void setUserTrackingInSdks(final Context context, final boolean enabled) {
    performAnalyticsAction(context, () -> {
      if (mAppsFlyerProvider != null) {
        mAppsFlyerProvider.setUserTracking(context, enabled);
      } else {
        Log.i(TAG, "setUserTrackingInSdks " + enabled + ": no Apps Flyer (test mode?)");
      }
    });
  }

  /**
   * Bypasses the action queue and runs on the caller's thread, checking enabled() directly.
   * Nothing is logged when action and bundle are both absent or when shouldSendPushEvent is false.
   * An action with a null bundle still reaches logPushNotificationOpen.
   */
  public static void trackUrlPushBundle(final Context context, final boolean shouldSendPushEvent, final String action, final Bundle bundle) {
    if ((action == null || action.isEmpty()) && bundle == null) {
      Log.i(TAG, "trackUrlPushBundle: no tracking information available.");
      return;
    }

    try {
      if (!enabled(context)) {
        Log.i(TAG, "trackUrlPushBundle: statistics are disabled.");
        return ;
      }
      if (shouldSendPushEvent)
        AppEventsLogger.newLogger(context).logPushNotificationOpen(bundle, action);
    } catch (Throwable throwable) {
      Log.e(TAG, "trackUrlPushBundle: logPushNotificationOpen exception: ", throwable);
    }
  }

  /**
   * Only AppsFlyer receives the token; createInstance calls this at startup when a token already
   * exists.
   */
  public static void updateFcmToken(final Context context, final String token) {
    performAnalyticsAction(context, () -> {
      if (mAppsFlyerProvider != null) {
        mAppsFlyerProvider.updateFcmToken(context, token);
      }

    });
  }
}

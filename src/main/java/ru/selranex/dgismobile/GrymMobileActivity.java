/*
 * Runs the app's main Qt-based screen and bridges it to native code through JNI. Android callbacks
 * (lifecycle, touches, keys, window insets, permission and activity results, new intents) are
 * turned into static native calls, and most of them are skipped while the pointer stored by
 * setActivityUtilPtr is still zero. onCreate runs social-network and job setup on a background
 * thread while QtActivity starts, then lays a Java splash over the window that removeJavaSplash
 * later fades out. processIntent turns incoming intents into a pending command, referrer and push
 * payload, and the native side reads these back through getters that clear them.
 * Picture-in-picture state, hiding the surface during pause, and a weakly held static instance
 * used by static helpers make up the rest of the shared state.
 */
package ru.selranex.dgismobile;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.QtSurface;
import org.qtproject.qt5.android.bindings.QtActivity;

import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;

import ru.selranex.androidhelpers.AndroidScreenOrientationHelper;
import ru.selranex.androidhelpers.DesktopUtils;
import ru.selranex.androidhelpers.DialogHelper;
import ru.selranex.androidhelpers.ToastHelper;
import ru.selranex.androidhelpers.VoiceRecognitionListener;
import ru.selranex.backgroundphotoupload.data.utils.MediaPrepareUtils;
import ru.selranex.deeplink.AppsFlyerDeeplink;
import ru.selranex.firebase.GrymFirebaseMessagingService;
import ru.selranex.firebase.GrymFirebaseReceiverActivity;
import ru.selranex.friendsonmap.data.platform.FriendsAppStateController;
import ru.selranex.hms.HarmonyWatchHelper;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.BatteryPermissions;
import ru.selranex.qsdk.DeviceTraits;
import ru.selranex.qsdk.GmsLocationMethodsRequest;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.Jurisdiction;
import ru.selranex.qsdk.LogElapsed;
import ru.selranex.qsdk.NotificationChannels;
import ru.selranex.qsdk.V4options;
import ru.selranex.referral.ReferralStorage;
import ru.selranex.smscoderetriever.SmsCodeRetriever;
import ru.selranex.socialnetwork.SocialNetworkManager;
import ru.selranex.socialnetwork.SocialNetworkManagerListener;
import ru.selranex.statistic.AnalyticsTracker;
import ru.selranex.statistic.FabricProvider;

public class GrymMobileActivity extends QtActivity {
  private static final String TAG = "Grym/GrymMobile";

  /**
   * Name of a boolean intent extra. When processIntent finds it set to true, it calls
   * stopApplication and handles nothing else in that intent.
   */
  public static final String COMMAND_STOP = "ru.selranex.dgismobile.GrymMobileActivity.STOP";

  /**
   * Pending command and referrer set by processIntent and showDownloads. They are read and cleared
   * by getOpenCommand and getOpenCommandReferrer, and volatile guarantees that a reader on another
   * thread sees the latest write.
   */
  private volatile String command_string_;
  private volatile String command_referrer_;
  /**
   * Push payload taken from NotificationReceiver in onCreate and again for later deeplink intents.
   * It is cleared by getPushData, showDownloads and the search branch so it is not delivered
   * twice.
   */
  private String push_data_;
  private String deeplink_string_;
  private LogElapsed mLogActivityTime;
  private Intent intentLast_;
  /**
   * Native state restored from the saved bundle in onCreate. onSaveInstanceStateImpl reuses it as
   * the value to save whenever the native pointer is zero.
   */
  private volatile String saved_native_instance_state_;
  /**
   * Content URI string of the camera output file, written by requestCameraPhoto and sent to native
   * code when the capture result arrives.
   */
  private String mRequestedImage = new String();
  private View mSplash;
  private ViewGroup mRootView;
  /**
   * Inverse of hasSystemOnScreenNavigationPanel; passed to SplashAdjuster when either splash is
   * laid out.
   */
  private boolean mWholeScreenAvailable;
  private AndroidScreenOrientationHelper.LockerOrientationInfo mOrientationLockerInfo;
  /**
   * Incremented on every onPause. shouldRecordStartTimeToStatistics checks for zero, so launch
   * time is recorded only if the activity was never paused before the splash was removed.
   */
  private long mActivityPauseCount;
  private boolean mActivityResumed;
  private ActivityResultLauncher<PickVisualMediaRequest> mPickSingleMedia;
  private ActivityResultLauncher<PickVisualMediaRequest> mPickMultipleMedia;
  private MapSurfaceView mMapSurfaceView;
  private ThemeManager mThemeManager;
  private NativeStateSaver mNativeSaver;
  private final ArrayList<Fragment> permResultsSubscriberFragments;
  /**
   * Fragments that see touch events before the Qt surface does and that receive forwarded
   * permission results. Filled by addFragment and registerSaluteFragment, emptied by
   * removeFragment.
   */
  private final ArrayList<Fragment> mFragments_;
  /**
   * Handlers asked in order by sendOutsideClick; the first one that returns true consumes the
   * touch or back press.
   */
  private final ArrayList<OutsideClickHandler> mOutsideClickHandlers;
  private FriendsAppStateController friendsController;
  /**
   * Request codes for startActivityForResult. onActivityResult dispatches on them, and any code it
   * does not match explicitly goes to the social network manager and then to super.
   */
  private static final int c_auth_activity_code_ = 1;
  private static final int c_image_capture_activity_code_ = 3;
  private static final int c_image_file_activity_code_ = 4;
  private static final int c_voice_input_activity_code_ = 5;
  private static final int c_credential_picker_request = 6;
  private static final int c_web_activity_code = 7;
  private static final int c_update_code = 8;
  private static final int c_gms_location_settings_change_code = 9;
  private static final int c_image_data_activity_code = 10;
  private static final int c_request_enable_bluetooth_code = 11;
  /**
   * Set when an outside-click handler consumes a touch. It marks a window in which the next back
   * key is swallowed.
   */
  private Long mSkipNextBackEventTimeNano;
  /**
   * 50_000_000 ns is 50 ms, the width of the back-key skip window measured from the last non-DOWN
   * touch event.
   */
  private final long SKIP_NEXT_BACK_THRESHOLD_NANO;
  /**
   * Key code whose down event this activity consumed, so that the matching up event is consumed
   * too.
   */
  private Integer mHandledKeyDownKeyCode;
  private static String mRustorePushToken;
  /**
   * ARGB colours: alpha 0x33 (51 of 255, about 20%) black for the status bar, and fully opaque
   * black for the navigation bar on older APIs.
   */
  public static final int c_status_bar_color = 0x33000000;
  public static final int c_navigation_bar_color = 0xFF000000;
  public long mLaunchTime;
  private int msystemWindowInsetTop;
  private int msystemWindowInsetBottom;
  private int mInsetsOverlayLeft;
  private int mInsetsOverlayTop;
  private int mInsetsOverlayRight;
  private int mInsetsOverlayBottom;
  /**
   * Guards the six inset fields below so that getLastInsets returns values from a single inset
   * update. It also serialises the native inset calls.
   */
  private final Object mInsetsMutex;
  private static SmsCodeRetriever mSmsCodeRetriever;
  private static SocialNetworkManager mSocialNetworkManager;
  /**
   * Boolean extra stamped onto each intent that processIntent accepts. A re-delivered intent
   * carrying it is ignored.
   */
  private static final String mAlreadyRecievedKey = "already recieved";
  /**
   * Threshold passed to refreshTokenIfVersionOlderThan in the delayed push-token task started by
   * setActivityUtilPtr.
   */
  private static final int DELETE_PUSH_TOKENS_OLDER_THAN_VERSION_CODE = 238;

  private PipManager mPipManager;
  /**
   * Set through the DesktopUtils permission-request callback and cleared in
   * onRequestPermissionsResult. While it is true, onUserLeaveHint does not enter
   * picture-in-picture.
   */
  private boolean mRequestPermissionsInProcess;
  private View mPipSplash;
  /**
   * One-shot callback created on entering picture-in-picture. sendReasonForClosingPipMode runs it
   * from onStop (true) or onResume (false) to report how the mode was left.
   */
  private Runnable mPipCloseCallback;
  private boolean mClosedPipModeByControl;

  /**
   * Held as Object and converted back through ScreenCaptureCallbacks when it is registered in
   * onStart and unregistered in onStop. It stays null below API 34.
   */
  private final Object mScreenCaptureCallback;

  /**
   * Weak reference to the surface that hideView made invisible, so that showHiddenView can restore
   * it in onResume without keeping the view alive.
   */
  WeakReference<View> mHiddenView;

  /**
   * Counts processIntent calls. The value 1 identifies the launch intent, which decides whether a
   * Firebase click exits or finishes, and whether push data is reloaded for a deeplink.
   */
  private long mIntentNumber;

  /**
   * Set by native code through androidGrymMobileActivityCppCreated; checkNetworkState calls native
   * code only once this flag is true.
   */
  private static volatile boolean mAndroidGrymMobileActivityCppCreated = false;

  /**
   * Native helper pointer, zero until setActivityUtilPtr runs. It is static so that static helpers
   * such as sendTrimMemory can test it and pass it without an instance.
   */
  private static volatile long nativeActivityUtilPtr_;

  /**
   * Weak so that a destroyed activity can be collected. getInstance and
   * reportFatalInstallationErrorStatic return or use null once it is gone.
   */
  private static WeakReference<GrymMobileActivity> mWeakInstance = null;

  /**
   * Static, so stopApplication does its work at most once per process, even across activity
   * instances.
   */
  private static boolean mStopApplicationCalled = false;

  private static final String KEY_PREF_FIRST_START = "is_first_start_pref";

  /**
   * Bundle keys under which fragment state is saved, both at top level and inside the lifecycle
   * saved-state registry bundle.
   */
  static final String FRAGMENTS_SUPPORT_TAG = "android:support:fragments";

  static final String LC_BUNDABLE_SAVED_STATE_REGISTRY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

  /**
   * Removes the saved fragments state from the bundle.
   */
  private void ClearSaveBundle(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    savedInstanceState.remove(FRAGMENTS_SUPPORT_TAG);

    // Fragment state can also be nested inside the saved-state registry bundle, so it is removed
    // there as well; otherwise fragments would still be restored from it.
    Bundle bundableBundle = savedInstanceState.getBundle(LC_BUNDABLE_SAVED_STATE_REGISTRY);
    if(bundableBundle != null) {
      bundableBundle.remove(FRAGMENTS_SUPPORT_TAG);
    }
  }

  public GrymMobileActivity() {
    command_string_ = "";
    command_referrer_ = "";
    push_data_ = null;
    deeplink_string_ = "";
    mLogActivityTime = null;

    intentLast_ = null;
    saved_native_instance_state_ = null;
    mSplash = null;

    mRootView = null;
    mWholeScreenAvailable = false;
    mOrientationLockerInfo = null;

    mActivityPauseCount = 0L;
    mActivityResumed = false;
    mPickSingleMedia = null;
    mPickMultipleMedia = null;
    mMapSurfaceView = null;
    mThemeManager = null;
    mNativeSaver = null;
    permResultsSubscriberFragments = new ArrayList<>();
    mFragments_ = new ArrayList<>();
    mOutsideClickHandlers = new ArrayList<>();
    friendsController = null;
    mSkipNextBackEventTimeNano = null;
    // 50 ms in nanoseconds; compared against System.nanoTime differences in
    // checkSkipNextBackEventTime.
    SKIP_NEXT_BACK_THRESHOLD_NANO = 50_000_000L;
    mHandledKeyDownKeyCode = null;
    mLaunchTime = -1;

    msystemWindowInsetTop = 0;
    msystemWindowInsetBottom = 0;
    mInsetsOverlayLeft = 0;
    mInsetsOverlayTop = 0;
    mInsetsOverlayRight = 0;
    mInsetsOverlayBottom = 0;
    mInsetsMutex = new Object();

    mPipManager = null;
    mRequestPermissionsInProcess = false;
    mPipSplash = null;
    mPipCloseCallback = null;
    mClosedPipModeByControl = false;

    // ScreenCaptureCallback exists only from API 34, so on older devices the field stays null and
    // onStart and onStop skip registration.
    mScreenCaptureCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE?
      new Activity.ScreenCaptureCallback() {
        @Override
        public void onScreenCaptured() {
          // The callback can fire before native code is ready, so a zero pointer is ignored
          // instead of passed to native code.
          long ptr = getNativeActivityUtilPtr();
          if (ptr != 0) {
            nativeScreenCaptured(ptr);
          }
        }
      }
      : null;

    mHiddenView = null;

    mIntentNumber = 0;

    granted_permissions_ = new HashMap<>();
    m_loader = new GrymActivityLoader(this);
  }

  /**
   * Called from native code once its activity adapter exists. After this, network-state checks go
   * to native code.
   */
  public static void androidGrymMobileActivityCppCreated() {
    mAndroidGrymMobileActivityCppCreated = true;
  }

  static SocialNetworkManager getSocialNetworkManager() {
    return mSocialNetworkManager;
  }

  /**
   * Called by native code once it is ready. It stores the pointer, replays any social-network
   * login that arrived earlier, and schedules the push-token work.
   */
  public void setActivityUtilPtr(long ptr)
  {
    nativeActivityUtilPtr_ = ptr;

    if (mSocialNetworkManager != null) {
      // Credentials stored by the login listener when the native call failed with
      // UnsatisfiedLinkError are replayed here through nativeAuthenticationRestore.
      mSocialNetworkManager.restoreCredentials(new SocialNetworkManagerListener() {
        @Override
        public void login(SocialNetworkManager.NetworkType type, String token, String uid, String firstName, String lastName, String avatar, String username) {
          try {
            nativeAuthenticationRestore(type.ordinal(), token, uid, firstName, lastName, avatar, username);
          } catch (Throwable e) {
            Log.e(TAG, "restoreCredentials throwable: ", e);
          }
        }
      });
    }

    // Runs on the main looper 15 s later. If refreshTokenIfVersionOlderThan returns false, the
    // existing token is sent to all senders instead.
    new Handler(getMainLooper()).postDelayed(new Runnable() {
      public void run() {
        if (!GrymFirebaseMessagingService.refreshTokenIfVersionOlderThan(
              GrymMobileActivity.this, DELETE_PUSH_TOKENS_OLDER_THAN_VERSION_CODE)
           )
          GrymFirebaseMessagingService.updateTokenForSenders(GrymMobileActivity.this);
      }
    }, 15000);
  }

  public static boolean isNativeInterfaceAvailable() {
    return nativeActivityUtilPtr_ != 0;
  }

  static long getNativeActivityUtilPtr() {
    return nativeActivityUtilPtr_;
  }

  public void clearSavedNativeInstanceState() {
    saved_native_instance_state_ = null;
  }

  /**
   * Returns null both before the first onCreate and after the activity has been collected.
   */
  public static GrymMobileActivity getInstance() {
    return mWeakInstance != null ? mWeakInstance.get() : null;
  }

  /** start main app activiy intent */
  public static Intent startAppIntent(Context context) {
    Intent intent = new Intent(context, GrymMobileActivity.class);
    intent.setPackage(context.getPackageName());
    // NEW_TASK allows the start from a non-activity context; REORDER_TO_FRONT brings an existing
    // instance forward instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    return intent;
  }

  /**
   * Finds the QtSurface under the content view and hides it through hideView. If no surface is
   * found, hideView receives null and clears mHiddenView.
   */
  private void hideQtSurface() {
    View view = null;
    try {
      // must be QtSurface
      View view_native = findViewById(android.R.id.content);
      if(view_native != null && view_native instanceof ViewGroup) {
        view = findQtSurface( (ViewGroup) view_native );
        if(view == null) {
          Log.w(TAG, "[HidingView] failed to find QtSurface inside content ViewGroup!");
        }
      }
      else {
        Log.e(TAG, "[HidingView] Failed to find content ViewGroup!");
      }
    } catch (Throwable e) {
      Log.e(TAG, "[HidingView] Exception in hideQtSurface: ", e);
    }
    hideView(view);
  }

  /**
   * Hides the view with INVISIBLE, which keeps its layout space, and remembers it weakly. A null
   * argument clears any earlier reference instead.
   */
  private void hideView(View view) {
    try {
      if(view != null) {
        mHiddenView = new WeakReference<>(view);
        Log.d(TAG, "[HidingView] Hiding...");
        view.setVisibility(View.INVISIBLE);
      }
      else {
        mHiddenView = null;
        Log.w(TAG, "[HidingView] Can't hide null!");
      }
    } catch (Throwable e) {
      Log.e(TAG, "[HidingView] Exception in hideView: ", e);
    }
  }

  /**
   * Restores the remembered view and drops the reference, so a second call without a new hide logs
   * a warning and does nothing.
   */
  private void showHiddenView() {
    try {
      WeakReference<View> hiddenView = mHiddenView;
      if(hiddenView != null) {
        View view = hiddenView.get();
        if(view != null) {
          Log.d(TAG, "[HidingView] Showing...");
          view.setVisibility(View.VISIBLE);
        }
        else {
          Log.d(TAG, "[HidingView] View is gone.");
        }
        mHiddenView = null;
      }
      else {
        Log.w(TAG, "[HidingView] Can't show null!");
      }
    } catch (Throwable e) {
      Log.e(TAG, "[HidingView] Exception in showHiddenView: ", e);
    }
  }

  /**
   * Depth-first, pre-order search that returns the first QtSurface found, checking children in
   * index order before descending into nested groups.
   */
  private static View findQtSurface(ViewGroup viewGroup) {
    for(int i=0; i<viewGroup.getChildCount(); i++) {
      View view = viewGroup.getChildAt(i);
      if(view instanceof QtSurface) {
        return view;
      }
      else if(view instanceof ViewGroup) {
        View view_from_child = findQtSurface( (ViewGroup) view );
        if(view_from_child != null) {
          return view_from_child;
        }
      }
    }
    return null;
  }

  public View[] getSurfaceViews() {
    return getViews(false, false);
  }

  /**
   * Collects, in this order: the content view (when include_content), the Qt surface (or the
   * weakly held hidden one), the map surface and the splash (when include_splash). Example:
   * getSurfaceViews returns [QtSurface, MapSurfaceView] once both exist. It returns null, not an
   * empty array, if anything throws.
   */
  public View[] getViews(boolean include_content, boolean include_splash) {
    try {
      View view_native = findViewById(android.R.id.content);
      View surface;
      if(view_native != null && view_native instanceof ViewGroup) {
        surface = findQtSurface( (ViewGroup) view_native );
        if(surface == null) {
          // Fallback to the surface remembered by hideView when the search finds none.
          WeakReference<View> hiddenView = mHiddenView;
          if(hiddenView != null) {
            surface = hiddenView.get();
          }
        }
        if(surface == null) {
          Log.w(TAG, "getViews failed to find QtSurface inside content ViewGroup!");
        }
      }
      else {
        Log.e(TAG, "getViews failed to find content ViewGroup!");
        surface = null;
      }
      List<View> views = new ArrayList<>();
      if(include_content && view_native != null) {
        views.add(view_native);
      }
      if(surface != null) {
        views.add(surface);
      }
      if(mMapSurfaceView != null) {
        views.add(mMapSurfaceView);
      }
      if(include_splash && mSplash != null) {
        views.add(mSplash);
      }
      return views.toArray(new View[views.size()]);
    } catch (Throwable e) {
      Log.e(TAG, "getViews exception: ", e);
      return null;
    }
  }

  /**
   * Push token plus transport label. The no-argument form is an empty token labelled fcm, which
   * callers receive when no token is available.
   */
  public static class TokenInfo {
    public static final String TRANSPORT_FCM = "fcm";
    public static final String TRANSPORT_HCM = "hcm";
    public static final String TRANSPORT_RUSTORE = "rustore";

    public String token;
    public String transport;
    public TokenInfo() {
      this.token = "";
      this.transport = GrymMobileActivity.TokenInfo.TRANSPORT_FCM;
    }
    public TokenInfo(String token, String transport) {
      this.token = token;
      this.transport = transport;
    }
  }

  /**
   * Never returns null: a missing, empty or failing Firebase token yields an empty TokenInfo.
   */
  public static TokenInfo getCurrentPushTokenFcm(Context context) {
    try {
      String token = GrymFirebaseMessagingService.getCurrentPushToken();
      if(token != null && !token.isEmpty()) {
        return new TokenInfo(token, TokenInfo.TRANSPORT_FCM);
      }
    } catch (Throwable e) {
      Log.e(TAG, "getCurrentPushToken exception: ", e);
    }
    return new TokenInfo();
  }

  public static TokenInfo getCurrentPushTokenHcm(Context context) {
    return new TokenInfo();
  }

  public static TokenInfo getCurrentPushTokenRustore(Context context) {
    return new TokenInfo();
  }

  /**
   * Warns the user with a toast when the developer option that finishes every activity on leave is
   * turned on (stored value 1).
   */
  private void checkForWeirdSystemSettings() {
    try {
      if(Settings.System.getInt(getContentResolver(), android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
        Log.w(TAG, "checkForWeirdSystemSettings: \"always finish activities\" is ON!");
        ToastHelper.showToast(this, getResources().getString(R.string.always_finish_activities_warning), Toast.LENGTH_LONG);
      }
    } catch (Throwable e) {
      Log.e(TAG, "Exception when checking for developer options: ", e);
    }
  }

  /**
   * Native code is called only after androidGrymMobileActivityCppCreated has run; earlier calls,
   * for example from the connectivity receiver, are logged and dropped.
   */
  private void checkNetworkState() {
    try {
      if(mAndroidGrymMobileActivityCppCreated) {
        nativeCheckNetworkState();
      } else {
        Log.i(TAG, "[Connection] checkNetworkState: activity adapter is not created yet");
      }
    } catch (Throwable e) {
      Log.e(TAG, "[Connection] checkNetworkState exception: ", e);
    }
  }

  /**
   * Plain snapshot of the last six inset values, all zero until the first inset update.
   */
  static class InsetsResult {
    public int systemWindowInsetTop = 0;
    public int systemWindowInsetBottom = 0;
    public int overlayLeft = 0;
    public int overlayTop = 0;
    public int overlayRight = 0;
    public int overlayBottom = 0;
  }

  /**
   * Copies the fields under mInsetsMutex, so all six values come from the same onInsetsChanged
   * call.
   */
  @SuppressWarnings("unused")
  public InsetsResult getLastInsets() {
    synchronized (mInsetsMutex) {
      InsetsResult res = new InsetsResult();

      res.systemWindowInsetTop = msystemWindowInsetTop;
      res.systemWindowInsetBottom = msystemWindowInsetBottom;
      res.overlayLeft = mInsetsOverlayLeft;
      res.overlayTop = mInsetsOverlayTop;
      res.overlayRight = mInsetsOverlayRight;
      res.overlayBottom = mInsetsOverlayBottom;

      return res;
    }
  }

  /**
   * Returns true while a skip marker is younger than 50 ms and clears an older one. Example:
   * marker set at t=0 ms, back key at 30 ms returns true; at 60 ms the marker is cleared and false
   * is returned. Math.abs makes the test symmetric in the order of the two times.
   */
  private boolean checkSkipNextBackEventTime() {
    if (mSkipNextBackEventTimeNano != null) {
      long currentTime = System.nanoTime();
      if (Math.abs(mSkipNextBackEventTimeNano - currentTime) >= SKIP_NEXT_BACK_THRESHOLD_NANO) {
        mSkipNextBackEventTimeNano = null;
      }
    }
    return mSkipNextBackEventTimeNano != null;
  }

  /**
   * Creates the map surface with two listeners and inserts it as the first child of the Qt
   * delegate's layout, so it is drawn beneath the Qt views.
   */
  private void createMapSurfaceView() {
    try {
      mMapSurfaceView = new MapSurfaceView(this, new MapInsetsListener() {
        @Override
        public void onInsetsChanged(int systemWindowInsetTop, int systemWindowInsetBottom, int overlayLeft, int overlayTop, int overlayRight, int overlayBottom) {
          // The insets are stored even when native code is unavailable, so getLastInsets can
          // supply them later. The native call comes first, and its failure does not stop the
          // fields from being updated.
          synchronized (mInsetsMutex) {
            try {
              if (isNativeInterfaceAvailable()) {
                nativeWindowInsetsChanged(systemWindowInsetTop, systemWindowInsetBottom, overlayLeft, overlayTop, overlayRight, overlayBottom);
              }
            } catch (Throwable e) {
              Log.e(TAG, "MapInsetsListener exception: ", e);
            }
            msystemWindowInsetTop = systemWindowInsetTop;
            msystemWindowInsetBottom = systemWindowInsetBottom;
            mInsetsOverlayLeft = overlayLeft;
            mInsetsOverlayTop = overlayTop;
            mInsetsOverlayRight = overlayRight;
            mInsetsOverlayBottom = overlayBottom;
          }
        }
      }, new MapAnimationInsetsListener() {
        // Animated inset changes are only forwarded to native code and are not stored in the
        // fields read by getLastInsets.
        @Override
        public void onAnimationStarted() {
          try {
            if(isNativeInterfaceAvailable()) {
              nativeAnimatedWindowInsetsStart();
            }
          } catch (Throwable e) {
            Log.e(TAG, "MapAnimationInsetsListener.onAnimationStarted exception: ", e);
          }
        }
        @Override
        public void onAnimationEnded() {
          try {
            if(isNativeInterfaceAvailable()) {
              nativeAnimatedWindowInsetsEnd();
            }
          } catch (Throwable e) {
            Log.e(TAG, "MapAnimationInsetsListener.onAnimationEnded exception: ", e);
          }
        }
        @Override
        public void onInsetsChanged(int systemWindowInsetTop, int systemWindowInsetBottom, int overlayLeft, int overlayTop, int overlayRight, int overlayBottom) {
          try {
            if(isNativeInterfaceAvailable()) {
              nativeAnimatedWindowInsetsChanged(systemWindowInsetTop, systemWindowInsetBottom, overlayLeft, overlayTop, overlayRight, overlayBottom);
            }
          } catch (Throwable e) {
            Log.e(TAG, "MapAnimationInsetsListener.onInsetsChanged exception: ", e);
          }
        }
      });
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);

      // The Qt activity delegate is expected to be a GrymActivityDelegate. If it is not created
      // yet, the map surface is built but never attached.
      GrymActivityDelegate delegate = (GrymActivityDelegate) QtNative.activityDelegate();
      if (delegate != null) {
        delegate.addView(mMapSurfaceView, 0, params);
      } else {
        Log.e(TAG, "activityDelegate is null");
      }
    } catch (Throwable e) {
      Log.e(TAG, "createMapSurfaceView exception: ", e);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only the exact DOWN and UP action values are reported; move, cancel and pointer events do
    // not change the native pressed state.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        nativeScreenPressed(true);
        break;
      }
      case MotionEvent.ACTION_UP: {
        nativeScreenPressed(false);
        break;
      }
    }

    // A new DOWN starts fresh. Every later event of the gesture moves an existing skip marker
    // forward, so the 50 ms window counts from the last event.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      mSkipNextBackEventTimeNano = null;
    } else {
      if (mSkipNextBackEventTimeNano != null) {
        mSkipNextBackEventTimeNano = new Long(System.nanoTime());
      }
    }
    // Registered fragments get the touch first. The first fragment whose view hierarchy accepts it
    // returns its root view's onTouchEvent result, and the Qt surface never sees the event.
    for (Fragment fragment : mFragments_) {
      if(iterateTouchEvent(fragment.getView(), ev)) {
        return fragment.getView().onTouchEvent(ev);
      }
    }
    // An outside-click handler that consumes the touch also opens the back-key skip window, if one
    // is not already open.
    if (sendOutsideClick(false)) {
      if (mSkipNextBackEventTimeNano == null) {
        mSkipNextBackEventTimeNano = new Long(System.nanoTime());
      }
      return true;
    }

    return super.dispatchTouchEvent(ev);
  }

  /**
   * Hit-tests a visible view against the raw screen coordinates of the event. It then tries the
   * view's own dispatchTouchEvent and, if that declines, recurses into getTouchables. Any
   * exception makes it report the event as not handled.
   */
  private boolean iterateTouchEvent(View view, MotionEvent ev) {
    if(view != null) {
      int Visibility;
      try {
        Visibility = view.getVisibility();
      } catch (Throwable e) {
        Log.e(TAG, "iterateTouchEvent: exception in getVisiblity: ", e);
        return false;
      }
      if(Visibility == View.VISIBLE) {
        boolean res;
        try {
          Rect rect = new Rect();
          view.getGlobalVisibleRect(rect);
          res = rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        } catch (Throwable e) {
          Log.e(TAG, "iterateTouchEvent: exception while checking hitbox: ", e);
          return false;
        }

        if(res) {
          // try self handler
          try {
            res = view.dispatchTouchEvent(ev);
          } catch (Throwable e) {
            Log.e(TAG, "iterateTouchEvent: exception in dispatchTouchEvent: ", e);
            return false;
          }
          if(res) {
            return true;
          }
          else {
            // try child handler
            try {
              List<View> views = view.getTouchables();
              for(final View view_inner : views) {
                if(view_inner != view) { // prevent looping
                  if(iterateTouchEvent(view_inner, ev)) {
                    return true;
                  }
                } else {
                  Log.v(TAG, "iterateTouchEvent: skipping self from getTouchables");
                }

              }
            } catch (Throwable e) {
              Log.e(TAG, "iterateTouchEvent: exception in touchable's iterateTouchEvent(): ", e);
              return false;
            }
          }
        }

      }
    }
    return false;
  }

  /**
   * Generic motion events (such as mouse or trackball input) are offered to outside-click handlers
   * before normal handling.
   */
  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    if (sendOutsideClick(false)) {
      return true;
    }
    return super.onGenericMotionEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (sendOutsideClick(false)) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  /**
   * The skip check runs before the marker is reset, so a back press arriving inside the 50 ms
   * window after a consumed touch is swallowed. The key code is kept only when this method
   * consumes the down event.
   */
  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) {
    final boolean skipNextBackEvent = checkSkipNextBackEventTime();
    mSkipNextBackEventTimeNano = null;
    mHandledKeyDownKeyCode = keyCode;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (skipNextBackEvent) {
        return true;
      }
      if (sendOutsideClick(true)) {
        return true;
      }
    }
    // Cleared before falling back to super, so onKeyUp lets the matching up event reach super as
    // well.
    mHandledKeyDownKeyCode = null;
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp (int keyCode, KeyEvent event) {
    // Consumes the up event that matches a consumed down event. The recorded code is not cleared
    // here, so the next onKeyDown overwrites it.
    if (mHandledKeyDownKeyCode != null && mHandledKeyDownKeyCode.equals(keyCode)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  private boolean isShortlinkHost(String host) {
    return UriSmartOpener.shortlinkHosts().contains(host);
  }

  public String getOriginalDeeplink() {
    return deeplink_string_;
  }

  /**
   * Read-and-clear: the first call returns the pending command, and later calls return null until
   * a new command is set.
   */
  public String getOpenCommand() {
    String res = command_string_;
    command_string_ = null;
    return res;
  }

  /**
   * Read-and-clear like getOpenCommand, but it maps null to an empty string.
   */
  public String getOpenCommandReferrer() {
    String res = command_referrer_;
    command_referrer_ = null;
    return res != null ? res : "";
  }

  public int getPushAvailability() {
    return NotificationReceiver.getPushAvailability(getApplicationContext());
  }

  /**
   * Read-and-clear; returns null when no push payload is pending.
   */
  public String getPushData() {
    Log.d(TAG, "[processIntent][push] Reading data: " + (push_data_ == null ? "null" : push_data_.length()));
    String res = push_data_;
    push_data_ = null;
    return res;
  }

  /**
   * Weighted brightness in the range 0 to 1. Example: 0xFF808080 gives 128 × (0.299 + 0.587 +
   * 0.114) / 255 ≈ 0.502.
   */
  public static double luminance(int color) {
    double r = (double) (Color.red(color));
    double g = (double) (Color.green(color));
    double b = (double) (Color.blue(color));

    return (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
  }

  /**
   * Returns true whenever a window exists. On API 35 and above only the flags change and the
   * colour is left as is.
   */
  private boolean setStatusBarColor(int color) {
    try {
      Window w = getWindow();
      if (w != null) {
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 35) {
          w.setStatusBarColor(color);
        }
        return true;
      }
    } catch (Throwable ignored) {
      Log.e(TAG, "Exception in onAttachedToWindow while setting system bars colors: ", ignored);
    }
    return false;
  }

  /**
   * Applies the colour and, on API 30 and above, sets the light navigation-bar appearance for
   * colours brighter than 0.5. For example, grey 0xFF808080 (0.502) gets dark icons. The mask
   * argument limits the change to that one appearance flag.
   */
  private boolean setNavigationBarColor(int color) {
    try {
      Window w = getWindow();
      if (w != null) {
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setNavigationBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          WindowInsetsController windowInsetsController = w.getInsetsController();
          if (windowInsetsController != null) {
            windowInsetsController.setSystemBarsAppearance(
                    luminance(color) > 0.5 ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS :0,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
          }
        }
        return true;
      }
    } catch (Throwable ignored) {
      Log.e(TAG, "Exception in onAttachedToWindow while setting system bars colors: ", ignored);
    }
    return false;
  }

  private void setSystemUiVisibility(int uiOptions) {
    try {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    } catch (Throwable e) {
      Log.e(TAG, "Exception in setSystemUiVisibility: ", e);
    }
  }

  /**
   * Below API 35 the status bar is given the translucent black. The navigation bar gets the splash
   * colour for the starting theme on API 30 and above, and opaque black below that.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if(Build.VERSION.SDK_INT < 35) {
      setStatusBarColor(c_status_bar_color);
    }

    if(Build.VERSION.SDK_INT >= 30) {
      setNavigationBarColor(getResources().getColor(isInitLightTheme()
              ? R.color.splash_background_light
              : R.color.nightlight));
    } else
    {
      setNavigationBarColor(c_navigation_bar_color);
    }
    
    if (!DeviceTraits.disableFullscreen()) {
      setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
  }

  /**
   * Always true from API 29. Below that, it scans the system settings table for a setting name
   * containing dark or night, and any exception yields false.
   */
  public boolean isModeNightSupported() {
    try {
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || systemSettingsContainsDarkOrNight(getContentResolver());
    }
    catch (Throwable e) {
      Log.e(TAG, "isModeNightSupported exception: ", e);
      return false;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    try {
      // UI_MODE_NIGHT_UNDEFINED is zero, so the theme is re-evaluated only when the configuration
      // reports a definite day or night mode.
      if ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) != 0) {
        mThemeManager.invalidateThemeForConfig(newConfig);
      } else {
        Log.i(TAG, "[InstanceState] onConfigurationChanged: system dark theme not available");
      }
    } catch (Throwable e) {
      Log.e(TAG, "[InstanceState] onConfigurationChanged: " + e);
    }
  }

  /**
   * Case-insensitive scan of every system setting name. The finally block closes the cursor on the
   * early true return, at the end of the scan and after exceptions.
   */
  private boolean systemSettingsContainsDarkOrNight(ContentResolver cResolver) {
    Cursor cursor = null;
    try {
      cursor = cResolver.query(
              Settings.System.CONTENT_URI,
              null,
              null,
              null,
              null
      );

      if (cursor != null) {
        final int nameIndex = cursor.getColumnIndex(Settings.System.NAME);

        while (cursor.moveToNext()) {
          String settingName = cursor.getString(nameIndex);
          if (settingName != null &&
              (settingName.toLowerCase().contains("dark") || settingName.toLowerCase().contains("night"))) {
            return true;
          }
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "systemSettingsContainsDarkOrNight exception: ", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  /**
   * Both auth entry points are posted to the UI thread and do nothing while the static social
   * network manager has not been created.
   */
  public void loginHint(final String phone) {
    Log.v(TAG, "loginHint(" + phone + ")");
    if (mSocialNetworkManager == null)
      return;
    runOnUiThread(new Runnable() {
      public void run() {
        mSocialNetworkManager.loginHint(SocialNetworkManager.NetworkType.SID, phone);
      }
    });
  }

  public void showAuthentication(final int networkTypeParam) {
    Log.v(TAG, "startAuthActivity(" + networkTypeParam + ")");
    if (mSocialNetworkManager == null)
      return;
    runOnUiThread(new Runnable() {
      public void run() {
        mSocialNetworkManager.askAuthorization(networkTypeParam);
      }
    });
  }

  /**
   * Static bridges used without an activity instance. Each one calls native code only when the
   * pointer is set and logs instead of throwing.
   */
  public static boolean processInAppNotification(String json_string) {
    if(nativeActivityUtilPtr_ != 0)
      try {
        return nativeProcessInAppNotification(nativeActivityUtilPtr_, json_string);
      } catch (Throwable e) {
        Log.e(TAG, "processInAppNotification exception: ", e);
      }
    return false;
  }

  public static void sendTrimMemory(int level) {
    if(nativeActivityUtilPtr_ != 0) {
      Log.d(TAG, "Sending trim memory event with level = " + level);
      try {
        // The trace section is closed in finally, so a throwing native call still leaves the trace
        // balanced.
        GrymTrace.beginSection("nativeTrimMemory");
        nativeTrimMemory(nativeActivityUtilPtr_, level);
      } catch (Throwable e) {
        Log.e(TAG, "nativeTrimMemory exception: ", e);
      } finally {
        GrymTrace.endSection();
      }
    }
  }

  public static void sendStartAutoUpdate() {
    if(nativeActivityUtilPtr_ != 0)
      try {
        nativeStartAutoUpdate(nativeActivityUtilPtr_);
      } catch (Throwable e) {
        Log.e(TAG, "sendStartAutoUpdate exception: ", e);
      }
  }

  public static void sendReferralChanged() {
    if(nativeActivityUtilPtr_ != 0)
      try {
        nativeReferralChanged(nativeActivityUtilPtr_);
      } catch (Throwable e) {
        Log.e(TAG, "sendReferralChanged exception: ", e);
      }
  }

  public void resetPushToken() {
    GrymFirebaseMessagingService.deleteInstanceIdStaticAsync(getApplicationContext());
  }

  /**
   * Order matters: the instance and managers are set up first, background setup runs alongside
   * QtActivity.onCreate, the saved native state is read, and only then are the splash and map
   * surface added over the Qt views.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    GrymTrace.beginSection("GrymActivity.onCreate");
    FabricProvider.activityInState(FabricProvider.ActivityState.onCreate);
    // Set before anything else, so static helpers such as reportFatalInstallationErrorStatic can
    // reach this activity during startup.
    GrymMobileActivity.mWeakInstance = new WeakReference<>(this);
    mWholeScreenAvailable = !hasSystemOnScreenNavigationPanel(GrymMobileActivity.this);
    ShutdownController.setActivity(this);

    mThemeManager = new ThemeManager(this.getApplicationContext(), getResources().getConfiguration());
    mNativeSaver = new NativeStateSaver(this.getApplicationContext());

    // PipManager exists only on API 26 and above. Every PiP method checks
    // isPlatformFullySupportsPipMode before touching it.
    if (isPlatformFullySupportsPipMode()) {
      mPipManager = new PipManager(getApplicationContext());
    }

    GrymMobileApplication.log_application_time_.endPhase("ToCreateActivityInstance");

    mLogActivityTime = new LogElapsed("ActivityTimeSinceOnCreate");

    V4options.forget();

    ((GrymMobileApplication) getApplication()).setTracerKey("Deeplink", "");

    // Captures any push payload for the launch intent. Later deeplink intents reload it in
    // processIntent because mIntentNumber is then above 1.
    push_data_ = NotificationReceiver.getPushData();

    Log.d(TAG, "[processIntent][push][all] In onCreate: " + (push_data_ == null ? "null" : push_data_.length()));

    // Marks a pending system permission request so that onUserLeaveHint does not enter
    // picture-in-picture behind the permission dialog.
    DesktopUtils.registerRequestPermissionsCallback(() -> mRequestPermissionsInProcess = true);

    // Runs on a separate thread while the main thread is inside super.onCreate. It returns a
    // message only when the crash marker file exists, and it deletes that file so the message
    // appears once.
    Callable<String> onCreateworker = new Callable<String>() {
      @Override
      public String call() throws Exception {
        SocialNetworkManager.initialize(GrymMobileActivity.this.getApplication());
        initializeSocialNetworks();

        UpdateReceiver.scheduleJob(getApplicationContext());
        AltPushJobService.scheduleJob(getApplicationContext());

        File f = new File("/sdcard/Android/data/" + getPackageName() + "/files/logs/crash_tag.txt");
        if (f.exists()) {
          f.delete();
          return getResources().getString(R.string.crash_occured_during_the_previous_start);
        }
        return null;
      }
    };

    ExecutorService onCreatePool = Executors.newSingleThreadExecutor();
    Future<String> onCreateFuture = onCreatePool.submit(onCreateworker);

    // Fragment state is removed before QtActivity restores it, so saved fragments are not
    // re-instantiated into the new activity.
    ClearSaveBundle(savedInstanceState);

    try {
      try {
        GrymTrace.beginSection("QtActivity.onCreate");
        super.onCreate(savedInstanceState);
      } catch (Fragment.InstantiationException e) {
        Log.w(TAG, "OnCreate Fragment.InstantiationException stackTrace:", e);
        Log.w(TAG, "savedInstanceState: " + savedInstanceState.toString());
        Log.e(TAG, "Fragment.InstantiationException: ", e);
      } catch (Throwable e) {
        Log.e(TAG, "Exception in QtActivity.onCreate: " + e);
        reportFatalInstallationError();
        return;
      } finally {
        GrymTrace.endSection();
      }
    } catch (Throwable e) {
      Log.e(TAG, "Unhandled exception in QtActivity.onCreate: ", e);
      showError("Fatal exception in onCreate: " + e);
      return;
    }

    try {
      GrymTrace.beginSection("GrymActivity.onCreate.waitBackgroundInit");
      // Blocks the main thread until the background setup finishes. A returned message is shown as
      // the first paragraph of the installation-error dialog.
      String runOnMainThreadMessage = onCreateFuture.get();
      if (runOnMainThreadMessage != null) {
        reportFatalInstallationError(runOnMainThreadMessage);
      }
    } catch (ExecutionException e) {
      Log.e(TAG, "Background result execution exception: " + e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      Log.e(TAG, "Background result interrupted exception: " + e);
    } catch (Throwable e) {
      Log.e(TAG, "Background result exception: " + e);
    } finally {
      GrymTrace.endSection();
    }

    // savedInstanceState is non-null when there is fragment and
    // state saved from previous configurations running.
    if(savedInstanceState != null) {
      Log.i(TAG, "[InstanceState] There is a saved instance state.");

      // Restores the native state string, which onSaveInstanceStateImpl reuses if it runs before
      // native code is ready.
      saved_native_instance_state_ = mNativeSaver.loadNativeStateFromBundle(savedInstanceState);

      if(saved_native_instance_state_ != null &&
         saved_native_instance_state_.length() > 0)
      {
        Log.i(TAG, "[InstanceState] There is also a saved native instance state, size = " + saved_native_instance_state_.length());
      }
    }
    else {
      Log.i(TAG, "[InstanceState] There's no saved instance state.");
    }

    KeepaliveService.setActivity(this);

    if (mLogActivityTime != null) {
      synchronized (mLogActivityTime) {
        mLogActivityTime.endPhase("ToEndOnCreate");
      }
    }

    // The splash goes on top of the decor view after Qt has created its views. The map surface is
    // then inserted at the bottom of the Qt layout.
    setJavaSplash();
    createMapSurfaceView();
    startNetworkMonitoring();

    ReferralStorage.initReferral(getApplicationContext());

    // The no-argument Handler binds to the current thread's looper, here the main thread, so the
    // delayed push setup runs on the UI thread 15 s after creation.
    final Handler handle = new Handler();
    handle.postDelayed(new Runnable() {
      @Override
      public void run() {
        NotificationChannels.initialize(getApplicationContext());
        GrymFirebaseMessagingService.subscribeToTopics(getApplicationContext());
        AltPushJobService.processHelper(getApplicationContext());
        runRuStorePushInit(GrymMobileActivity.this);
      }
    }, 15000);

    // Friends stuff
    friendsController = new FriendsAppStateController(getLifecycle(), getApplicationContext());
    getLifecycle().addObserver(friendsController);
    // ActivityResult launchers must be registered before the activity reaches STARTED, which is
    // why this happens in onCreate and not on demand.
    registerForPickMedia();
    DeviceTraits.updateViews(this);

    testFunction();
    GrymTrace.endSection();
  }

  private void testFunction() {
  }

  @Override
  protected void onStart() {
    GrymTrace.beginSection("GrymActivity.onStart");
    Log.i(TAG, "onStart");
    FabricProvider.activityInState(FabricProvider.ActivityState.onStart);
    super.onStart();
    if(mMapSurfaceView != null) {
      mMapSurfaceView.onStart();
    }
    // Paired with the unregister call in onStop, so screen-capture notifications arrive only while
    // the activity is started.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mScreenCaptureCallback != null) {
      registerScreenCaptureCallback(getMainExecutor(), ScreenCaptureCallbacks.asScreenCaptureCallback(mScreenCaptureCallback));
    }
    GrymTrace.endSection();
  }

  static void runRemoveJavaSplash(GrymMobileActivity v) {
    v.removeJavaSplashAnimated();
  }

  /**
   * Safe to call from any thread: the removal, the settings warning and the watch lookups are all
   * posted to the UI thread.
   */
  public void removeJavaSplash() {
    runOnUiThread(new Runnable() {
      public void run() {
        runRemoveJavaSplash(GrymMobileActivity.this);
        runWeirdSystemSettingsCheck(GrymMobileActivity.this);
        HarmonyWatchHelper.connectToClient(getApplicationContext());
        WearConnection.instance(getApplicationContext()).findNodes();
      }
    });
  }

  /**
   * Static accessors let the anonymous animation and Handler callbacks read or reset the splash
   * fields of a given activity.
   */
  static View getSplash(GrymMobileActivity v) {
    return v.mSplash;
  }

  static ViewGroup getRootView2(GrymMobileActivity v) {
    return v.mRootView;
  }

  static View getPipSplash(GrymMobileActivity v) {
    return v.mPipSplash;
  }

  static void setPipSplash(GrymMobileActivity v, View view) {
    v.mPipSplash = view;
  }

  static void runWeirdSystemSettingsCheck(GrymMobileActivity v) {
    v.checkForWeirdSystemSettings();
  }

  static void runNetworkStateCheck(GrymMobileActivity v) {
    v.checkNetworkState();
  }

  static void runRuStorePushInit(GrymMobileActivity v) {
    v.initRuStorePushes();
  }

  private void initRuStorePushes() {
    try {
      Log.i(TAG, "RuStore pushes are disabled");
    } catch (Throwable e) {
      Log.e(TAG, "Failed to init RuStore pushes", e);
    }
  }

  private static void onRuStoreTokenFailure(Throwable e) {
    Log.w(TAG, "RuStore getToken onFailure", e);
  }

  private static void onRuStoreTokenSuccess(String token) {
    Log.d(TAG, "RuStore getToken onSuccess");
    mRustorePushToken = token;
  }

  private static void onRuStoreAvailabilityChecked(FeatureAvailabilityResult result) {
  }

  private static void onRuStoreAvailabilityFailure(Throwable throwable) {
    Log.e(TAG, "Failed to detect RuStore push availability", throwable);
  }

  private void registerForPickMedia() {
    try {
      // A null URI means the picker was dismissed and nothing is reported. Otherwise the single
      // result is wrapped in a one-item list so both launchers share pickMediaCallback.
      mPickSingleMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
          List<Uri> uris = new ArrayList<>(1);
          uris.add(uri);
          pickMediaCallback(uris);
        }
      });

      mPickMultipleMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(getPickImagesMaxLimit()),
        this::pickMediaCallback);
      Log.i(TAG, "[PhotoPicker] Subscribed for callbacks");
    } catch (Throwable e) {
      Log.e(TAG, "[PhotoPicker] registerForPickMedia exception: ", e);
    }
  }

  /**
   * Joins the URIs with ';' for native code; for example, two picks become "uri1;uri2". An empty
   * selection is only logged and not sent.
   */
  private void pickMediaCallback(List<Uri> uris) {
    try {
      if (uris.isEmpty()) {
        Log.i(TAG, "[PhotoPicker] No media selected");
        return;
      }
      Log.i(TAG, "[PhotoPicker] Number of items selected: " + uris.size());
      nativeImageFilesRecieved(nativeActivityUtilPtr_, TextUtils.join(";", uris));
    } catch (Throwable e) {
      Log.e(TAG, "[PhotoPicker] Pick media callback exception: ", e);
    }
  }

  /**
   * Uses the platform picker limit capped at 20 when the R SDK extension level is 2 or higher;
   * otherwise, or on failure, it returns 20. Example: platform limit 100 gives 20, and limit 10
   * gives 10.
   */
  private int getPickImagesMaxLimit() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
          && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
        return Math.min(20, MediaStore.getPickImagesMaxLimit());
      }
    } catch (Throwable e) {
      Log.w(TAG, "[PhotoPicker] MediaStore.getPickImagesMaxLimit() call failed, returning fallback limit");
    }
    return 20;
  }

  /**
   * Runs on the onCreate worker thread. The manager is static, so a re-created activity keeps the
   * first manager and its listener.
   */
  private void initializeSocialNetworks() {
    try {
      GrymTrace.beginSection("GrymTrace.initializeSocialNetworks");
      if (mSocialNetworkManager == null) { // We should initialize only at the first runtime.
        LogElapsed log_social_network_load_ = new LogElapsed("StartSocialNetwork");

        Log.i(TAG, "initializeSocialNetworks");
        mSocialNetworkManager = new SocialNetworkManager(this);
        mSocialNetworkManager.setSocialNetworkManagerListener(new SocialNetworkManagerListener() {
          public void login(SocialNetworkManager.NetworkType type, String token, String uid, String firstName, String lastName, String avatar, String username) {
            try {
              Log.i(TAG, "SocialNetworkManagerListener.login " + type.name());
              // If the native library is not yet linked, the login is stored, and
              // setActivityUtilPtr replays it through nativeAuthenticationRestore once native code
              // is ready.
              nativeAuthenticationSuccess(type.ordinal(), token, uid, firstName, lastName, avatar, username);
            } catch (UnsatisfiedLinkError e) {
              // Native part is not linked yet: keep the credentials for later
              Log.w(TAG, "nativeAuthenticationSuccess UnsatisfiedLinkError: " + e);
              if (getSocialNetworkManager() != null)
                getSocialNetworkManager().storeCredentials(type, token, uid, firstName, lastName, avatar, username);
            } catch (Throwable e) {
              Log.e(TAG, "nativeAuthenticationSuccess throwable: ", e);
            }
          }

          public void error(SocialNetworkManager.NetworkType type, String error) {
            try {
              Log.i(TAG, "SocialNetworkManagerListener.error " + type.name() + ": " + error);
              nativeAuthenticationError(type.ordinal(), error);
            } catch (Throwable e) {
              Log.e(TAG, "nativeAuthenticationError throwable: ", e);
            }
          }

          public void cancel(SocialNetworkManager.NetworkType type) {
            try {
              Log.i(TAG, "SocialNetworkManagerListener.cancel " + type.name());
              nativeAuthenticationCancel(type.ordinal());
            } catch (UnsatisfiedLinkError e) {
              Log.w(TAG, "nativeAuthenticationCancel UnsatisfiedLinkError: " + e);
            } catch (Throwable e) {
              Log.e(TAG, "nativeAuthenticationCancel throwable: ", e);
            }
          }
        });
        log_social_network_load_.end();
      }
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "initializeSocialNetworks failed because app is not fully linked yet: " + e);
    } catch (Throwable e) {
      Log.e(TAG, "initializeSocialNetworks exception: ", e);
    } finally {
      GrymTrace.endSection();
    }
  }

  /**
   * Each connectivity broadcast triggers checkNetworkState. From API 34 registerReceiver requires
   * an explicit export flag, hence the two branches.
   */
  private void startNetworkMonitoring() {
    try {
      BroadcastReceiver networkChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          Log.i(TAG, "[Connection] CONNECTIVITY_ACTION");
          runNetworkStateCheck(GrymMobileActivity.this);
        }
      };

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        registerReceiver(networkChange, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
      } else {
        registerReceiver(networkChange, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), RECEIVER_EXPORTED);
      }
    } catch (Throwable e) {
      Log.e(TAG, "Excepiton while creating CONNECTIVITY_ACTION receiver: ", e);
    }
  }

  @Override
  protected void onDestroy() {
    Log.i(TAG, "onDestroy");
    FabricProvider.activityInState(FabricProvider.ActivityState.onDestroy);
    // Stops the keepalive and foreground service before super.onDestroy whenever it is still
    // running.
    if (DeviceState.isServiceRunning(getApplicationContext(), KeepaliveService.class)) {
      Log.i(TAG, "onDestroy: keepalive service still active, stopping it...");
      stopForegroundService();
      stopKeepaliveService();
    }
    else {
      Log.i(TAG, "onDestroy: keepalive service is not active.");
    }
    super.onDestroy();

    if (mLogActivityTime != null) {
      synchronized (mLogActivityTime) {
        mLogActivityTime.end();
      }
    }
    FabricProvider.activityInState(FabricProvider.ActivityState.onDestroyed);
  }

  @Override
  protected void onStop() {
    GrymTrace.beginSection("GrymActivity.onStop");
    Log.i(TAG, "onStop");
    FabricProvider.activityInState(FabricProvider.ActivityState.onStop);
    try {
      super.onStop();
      if(mMapSurfaceView != null) {
        mMapSurfaceView.onStop();
      }
    } catch (Throwable e) {
      Log.e(TAG, "super.onStop exception: ", e);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mScreenCaptureCallback != null) {
      unregisterScreenCaptureCallback(ScreenCaptureCallbacks.asScreenCaptureCallback(mScreenCaptureCallback));
    }

    // Reports that picture-in-picture ended by control if a close callback is pending; onResume
    // reports the other case.
    sendReasonForClosingPipMode(true);
    GrymTrace.endSection();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if(intent != null) {
      Log.d(TAG, "onNewIntent: " + intent.toString());
    }
    try {
      super.onNewIntent(intent);
    } catch (Throwable e) {
      Log.e(TAG, "super.onNewIntent exception: ", e);
    }
    // The new intent becomes getIntent(), and onResume, which follows onNewIntent, hands it to
    // processIntent.
    setIntent(intent);
  }

  @Override
  protected void onPause() {
    GrymTrace.beginSection("GrymActivity.onPause");
    Log.i(TAG, "onPause");
    mActivityPauseCount += 1;
    mActivityResumed = false;
    FabricProvider.activityInState(FabricProvider.ActivityState.onPause);

    // On affected APIs the Qt surface is hidden during pause. With gesture navigation it is hidden
    // before super.onPause, otherwise after it; it is never hidden in picture-in-picture, where
    // the window stays visible.
    boolean needSurfaceHiding = useSurfaceHidingWorkaround();
    boolean needPrehidingSurfaceWorkaround = needSurfaceHiding && isInGestureMode();
    boolean inPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode();

    if (needPrehidingSurfaceWorkaround && !inPip) {
      hideQtSurface();
    }

    if (needSurfaceHiding) {
      // Disables the transition animation on both sides of super.onPause while the workaround is
      // active.
      overridePendingTransition(0, 0);
    }

    try {
      super.onPause();
    } catch (Throwable e) {
      Log.e(TAG, "super.onPause exception: ", e);
    }

    if (needSurfaceHiding && !needPrehidingSurfaceWorkaround && !inPip) {
      hideQtSurface();
    }

    if (needSurfaceHiding) {
      overridePendingTransition(0, 0);
    }

    // In picture-in-picture the window stays visible, so the Qt application is kept active instead
    // of being paused.
    if (inPip) {
      QtNative.setApplicationState(4); // Qt::ApplicationActive
    }
    GrymTrace.endSection();
  }

  @Override
  protected void onResume() {
    GrymTrace.beginSection("GrymActivity.onResume");
    boolean needSurfaceShowing = useSurfaceHidingWorkaround();
    Log.i(TAG, "onResume");

    FabricProvider.activityInState(FabricProvider.ActivityState.onResume);

    // Restores the surface hidden in onPause before QtActivity resumes.
    if (needSurfaceShowing) {
      showHiddenView();
      overridePendingTransition(0, 0);
    }
    try {
      super.onResume();
    } catch (Throwable e) {
      Log.e(TAG, "onResume: exception in super.onResume: ", e);
    }

    try {
      // Runs for every resume. processIntent ignores an intent already stamped or identical to the
      // last one, so returning to the app does not replay a command.
      if (getIntent() != null) {
        processIntent(getIntent());
      }
    } catch (Throwable e) {
      Log.e(TAG, "onResume: exception in processIntent: ", e);
    }

    FabricProvider.activityInState(FabricProvider.ActivityState.onResumed);

    if (needSurfaceShowing) {
      overridePendingTransition(0, 0);
    }

    // Listeners push watch reachability to native code while the pointer is set. Both are
    // registered again on each resume.
    WearConnection.instance(getApplicationContext()).addUpdateSignals(() -> {
      try {
        if(nativeActivityUtilPtr_ != 0)
          nativeWatchConnectionUpdate(nativeActivityUtilPtr_, "Wear OS", WearConnection.instance(getApplicationContext()).seenNearbyDevices(), WearConnection.instance(getApplicationContext()).seenNearbyDevicesWithCompanion());
      } catch (Throwable e) {
        Log.e(TAG, "nativeWatchConnectionUpdate call JNI exception (Wear OS): ", e);
      }
    }).findNodes();

    HarmonyWatchHelper.addUpdateSignals(() -> {
      try {
        if(nativeActivityUtilPtr_ != 0)
          nativeWatchConnectionUpdate(nativeActivityUtilPtr_, "Harmony OS", HarmonyWatchHelper.isDefaultDeviceAvailable(), HarmonyWatchHelper.seenCompanionInstalled());
      } catch (Throwable e) {
        Log.e(TAG, "nativeWatchConnectionUpdate call JNI exception (Harmony): ", e);
      }
    });

    Log.i(TAG, "[Connection] Check connection in onResume");
    checkNetworkState();
    DeviceTraits.updateViews(this);

    // Set only at the end of resume, so isActive stays false while resume work is still running.
    mActivityResumed = true;
    sendReasonForClosingPipMode(false);
    GrymTrace.endSection();
  }

  @SuppressWarnings("unused")
  public void smsRetrieveResult(String code) {
    try {
      nativeSmsCodeRetrieveResult(nativeActivityUtilPtr_, code);
    } catch (Exception e) {
      Log.e(TAG, "nativeSmsCodeRetrieveResult error:", e);
    }
  }

  /**
   * Does nothing if a fragment with this tag already exists. commitAllowingStateLoss lets the add
   * succeed even after state has been saved. The fragment also joins the touch and permission
   * dispatch list.
   */
  public void registerSaluteFragment(Fragment fragment, String tag) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager.findFragmentByTag(tag) != null) {
      return;
    }
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(android.R.id.content, fragment, tag);
    fragmentTransaction.commitAllowingStateLoss();
    mFragments_.add(fragment);
  }

  @SuppressWarnings({"unused", "RedundantSuppression"})
  public void openCalendar(long current_date, long min_date, long max_date) {
    runOnUiThread(new Runnable() {
      public void run() {
        try {
          long date = current_date <= 0 ? System.currentTimeMillis() : current_date;
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(date);

          DatePickerDialog datePickerDialog = new DatePickerDialog(GrymMobileActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
              calendar.set(year, month, day);
              nativeCalendarDateSelected(getNativeActivityUtilPtr(), calendar.getTimeInMillis());
            }
          }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

          if(min_date > 0) {
            datePickerDialog.getDatePicker().setMinDate(min_date);
          }

          if(max_date > 0) {
            datePickerDialog.getDatePicker().setMaxDate(max_date);
          }

          datePickerDialog.show();
        } catch (Throwable e) {
          Log.e(TAG, "openCalendar exception: ", e);
        }
      }
    });
  }

  public ThemeManager getThemeManager() {
    return mThemeManager;
  }

  /**
   * Native state is written before super saves the rest. ClearSaveBundle then removes the fragment
   * state that super wrote, which matches the stripping done in onCreate.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      GrymTrace.beginSection("GrymActivity.onSaveInstanceState");
      Log.i(TAG, "[InstanceState] onSaveInstanceState");
      onSaveInstanceStateImpl(outState, false);
      super.onSaveInstanceState(outState);
    } catch (Throwable e) {
      Log.e(TAG, "Exception in onSaveInstanceState (outer): ", e);
    } finally {
      GrymTrace.endSection();
    }
    ClearSaveBundle(outState);
  }

  /**
   * With a native pointer, it asks native code for fresh state and turns null into "". Without
   * one, it saves the state restored in onCreate, which may be null. Any exception saves "".
   */
  private void onSaveInstanceStateImpl(Bundle outState, Boolean needWaitNative) {
    try {
      // Reuse saved state
      String save_native_instance_state = saved_native_instance_state_;

      if(nativeActivityUtilPtr_ != 0) {
        save_native_instance_state = nativeOnSaveInstanceState(nativeActivityUtilPtr_);
        if (save_native_instance_state != null && save_native_instance_state.length() != 0) {
          Log.i(TAG, "[InstanceState] onSaveInstanceState: got new native state, length: " + save_native_instance_state.length());
        }
        else {
          Log.i(TAG, "[InstanceState] onSaveInstanceState: returned native state is empty.");
          save_native_instance_state = "";
        }
      }
      else {
        Log.i(TAG, "[InstanceState] onSaveInstanceState: nativeActivityUtilPtr is null.");
      }
      mNativeSaver.saveNativeStateToBundle(outState, save_native_instance_state, needWaitNative);
    } catch (Throwable e) {
      Log.e(TAG, "Exception in onSaveInstanceState: ", e);
      mNativeSaver.saveNativeStateToBundle(outState, "", needWaitNative);
    }
  }

  public boolean mediaPickerAvailable() {
    return mPickSingleMedia != null && mPickMultipleMedia != null;
  }

  /**
   * Returns true once a picker has been launched. Results arrive later through pickMediaCallback.
   * It returns false if the launchers were never registered or the launch throws.
   */
  public boolean pickImages(boolean allow_multiple, boolean only_images) {
    try {
      if(mPickSingleMedia != null && mPickMultipleMedia != null)
      {
        ActivityResultContracts.PickVisualMedia.VisualMediaType imagesType = only_images?
                ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE
                : ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
        if(!allow_multiple) {
          mPickSingleMedia.launch(new PickVisualMediaRequest.Builder()
                                      .setMediaType(imagesType)
                                      .build());
        }
        else {
          mPickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                                      .setMediaType(imagesType)
                                      .build());
        }
        return true;
      }
    }
    catch (Throwable e) {
      Log.e(TAG, "[PhotoPicker] pickImages exception: ", e);
      return false;
    }
    Log.e(TAG, "[PhotoPicker] pickImages: no callbacks created!");
    return false;
  }

  /**
   * Returns the content URI of the file the camera app will write, or an empty string if no camera
   * app exists, the file cannot be created, or anything throws. Read and write grants let the
   * camera app write through the FileProvider URI.
   */
  public String requestCameraPhoto() {
    /* via intent */
    try {
      String res = "";
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if(intent.resolveActivity(getPackageManager()) != null) {
        File photoFile = MediaPrepareUtils.createTemporaryFileForImageRequest(getApplicationContext());
        if(photoFile != null) {
          Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".sharefileprovider", photoFile);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
          startActivityForResult(intent, c_image_capture_activity_code_);
          res = photoURI.toString();
          mRequestedImage = res;
        }
        else {
          Log.e(TAG, "requestCameraPhoto: createTemporaryFileForImageRequest returned null.");
        }
      }
      else {
        Log.e(TAG, "requestCameraPhoto: there's no Activity to handle the intent!");
      }
      return res;
    } catch (Throwable e) {
      Log.e(TAG, "requestCameraPhoto exception: ", e);
    }
    return "";
  }

  /**
   * The outcome arrives in onActivityResult as nativeBluetoothConnectedChanged(resultCode ==
   * RESULT_OK).
   */
  public void requestEnableBluetooth() {
    Log.i(TAG, "[Bluetooth] requestEnableBluetoothIntent");
    try {
      startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), c_request_enable_bluetooth_code);
    } catch (Throwable e) {
      Log.e(TAG, "[Bluetooth] requestEnableBluetoothIntent exception: ", e);
    }
  }

  public void requestRecentFileImages() {
    Log.i(TAG, "[PhotoPicker] requestRecentFileImages");
    Log.e(TAG, "[PhotoPicker] requestRecentFileImages called but MEDIA_ACCESS is not available!");
  }

  // Queries up to 200 most recently modified images and passes them to the native app.
  private void loadRecentFileImages() {
    try {
      String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED };
      List<String> uris = new ArrayList<>();
      Cursor cursor;
      // Below API 30 the row limit is put into the sort-order string. From API 30 it is passed as
      // query arguments with a descending sort on modification date.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, null, null,
            MediaStore.Images.Media.DATE_MODIFIED + " DESC LIMIT 200");
      }
      else {
        Bundle sortArgs = new Bundle();
        sortArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 200);
        sortArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
            new String[] { MediaStore.Images.Media.DATE_MODIFIED } );
        sortArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, sortArgs, null);
      }

      if (cursor != null) {
        while (cursor.moveToNext()) {
          String data = cursor.getString(0);
          if (data != null && !data.isEmpty()) {
            uris.add("file://" + data);
          }
        }
        cursor.close();
      }

      Log.i(TAG, "[PhotoPicker] requestRecentFileImages: got " + uris.size() + " URIs");
      nativeRecentImageFilesRecieved(nativeActivityUtilPtr_, TextUtils.join(";", uris));
    } catch (Throwable e) {
      Log.e(TAG, "[PhotoPicker] requestRecentFileImages exception: ", e);
    }
  }

  public void requestFileImages(String caption, boolean allow_multiple, boolean allow_video) {
    Log.i(TAG, "[PhotoPicker] requestFileImages, allow video: " + allow_video);

    try {
      Log.e(TAG, "[PhotoPicker] requestFileImages called but MEDIA_ACCESS is not available!");
    } catch (Throwable e) {
      Log.e(TAG, "[PhotoPicker] requestFileImages exception: ", e);
    }
  }

  /**
   * With video allowed, the type is widened to all types and narrowed again with EXTRA_MIME_TYPES.
   * The result comes back under c_image_data_activity_code, where only the single data URI is
   * read.
   */
  public void requestFileImagesViaSimpleIntent(String caption, boolean allow_video) {
    Log.i(TAG, "[PhotoPicker] requestFileImagesViaSimpleIntent");

    try {
      String[] allowed_mimetypes = allow_video ? (new String[] { "image/*", "video/*" }) : (new String[] { "image/*" });
      Intent intent = new Intent();

      if (allow_video) {
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, allowed_mimetypes);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      else {
        intent.setType("image/*");
      }

      intent.setAction(Intent.ACTION_GET_CONTENT);
      startActivityForResult(Intent.createChooser(intent, caption), GrymMobileActivity.c_image_data_activity_code);
    } catch(Throwable e) {
      Log.e(TAG, "[PhotoPicker] requestFileImages exception: ", e);
    }
  }

  /**
   * Takes at most 21 clip items. With no clip data it falls back to the single data URI, or a
   * one-item list holding an empty string. A null intent gives an empty list.
   */
  private List<String> getImagePaths(Intent data) {
    if (data == null)
      return new ArrayList<>();

    List<String> imagePaths;
    ClipData clipData = data.getClipData();
    if(clipData != null) {
      int item_count = Math.min(clipData.getItemCount(), 21);
      imagePaths = new ArrayList<>();
      for(int i = 0; i < item_count; i++)
      {
        Uri uri = clipData.getItemAt(i).getUri();
        imagePaths.add(uri.toString());
      }
    }
    else {
      Uri uri = data.getData();
      if (uri != null)
        imagePaths = SingletonLists.singletonList(uri.toString());
      else
        imagePaths = SingleItemLists.singleItemList("");
    }
    return imagePaths;
  }

  /**
   * The pause and resume surface hiding applies to API 26 through 30, except an API 30 build whose
   * release name reads "S".
   */
  @SuppressWarnings("deprecation")
  private boolean useSurfaceHidingWorkaround() {
    int sdk = Build.VERSION.SDK_INT;
    boolean should_use = sdk >= Build.VERSION_CODES.O && sdk <= Build.VERSION_CODES.R;

    if(should_use && sdk == Build.VERSION_CODES.R) {
      try {
        if(Build.VERSION.RELEASE_OR_CODENAME.equals("S")) {
          should_use = false;
        }
      } catch (Throwable e) {
        Log.e(TAG, "useSurfaceHidingWorkaround exception: ", e);
      }
    }

    return should_use;
  }

  /**
   * Reads the framework's navigation interaction mode resource and treats the value 2 as gesture
   * navigation. Below API 29, or if the lookup fails, it returns false.
   */
  private boolean isInGestureMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        int mode = (resourceId > 0) ? resources.getInteger(resourceId) : 0;
        Log.i(TAG, "Gesture mode: " + mode);
        return mode == 2;
      } catch (Throwable e) {
        Log.e(TAG, "isInGestureMode exception: ", e);
      }
    }
    return false;
  }

  /**
   * Compares real display metrics with usable metrics and returns true when full minus usable
   * height, or full minus usable width, is zero or more.
   */
  public static boolean hasSystemOnScreenNavigationPanel(final Activity activity) {
    GrymTrace.beginSection("GrymActivity.hasSystemOnScreenNavigationPanel");
    final Display display = activity.getWindowManager().getDefaultDisplay();
    final DisplayMetrics fullMetrics = new DisplayMetrics();
    display.getRealMetrics(fullMetrics);
    int fullHeight = fullMetrics.heightPixels;
    int fullWidth = fullMetrics.widthPixels;
    final DisplayMetrics usableMetrics = new DisplayMetrics();
    display.getMetrics(usableMetrics);
    int usableHeight = usableMetrics.heightPixels;
    int usableWidth = usableMetrics.widthPixels;
    final boolean is_on_screen_nav_bar_bottom = fullHeight - usableHeight >= 0;
    final boolean is_on_screen_nav_bar_right = fullWidth - usableWidth >= 0;
    final boolean result = is_on_screen_nav_bar_bottom || is_on_screen_nav_bar_right;

    GrymTrace.endSection();

    return result;
  }

  public void startStatistics(String tracker_tid,
                              String yagr_tid,
                              String device_id,
                              String user_agent,
                              String sirena_server,
                              String sirena_collector,
                              String user_id,
                              String app_version,
                              String app_build_version,
                              String birth_date,
                              String gender,
                              String env)
  {
    GrymTrace.beginSection("GrymActivity.startStatistics");
    GrymMobileApplication app = (GrymMobileApplication) this.getApplication();
    app.setTracerUserId(user_id);
    // In anonymized jurisdictions the crash and tracer identifiers become "anonymous" instead of
    // the device id. Tracer strings are committed in both cases.
    if (!Jurisdiction.anonymize(this)) {
      FabricProvider.setIdentifier(device_id);
      app.setTracerKey("DeviceID", device_id);
      app.commitTracerStrings();
    } else {
      FabricProvider.setIdentifier("anonymous");
      app.setTracerKey("DeviceID", "anonymous");
      app.commitTracerStrings();
    }
    AnalyticsTracker.createInstance(this, tracker_tid, yagr_tid, user_agent, sirena_server, sirena_collector, user_id, app_version, app_build_version, birth_date, gender, env);
    AppsFlyerDeeplink.subscribe(this);
    GrymTrace.endSection();
  }

  /**
   * Implemented in the native library. Methods taking a utilPtr or dataPtr expect
   * nativeActivityUtilPtr_, and callers above check it for zero before most calls.
   */
  public static native boolean nativeProcessInAppNotification(long utilPtr, String json_string);
  public static native void nativePushTokenUpdated(long utilPtr);

  public static native void nativeVoiceRecognitionResult(long utilPtr, int request_code, String result);

  public static native void nativeAuthenticationSuccess(int authType,
		  String oauth_token,
          String oauth_uid,
          String first_name,
          String last_name,
          String oauth_avatar,
          String username);

  public static native void nativeAuthenticationError(int authType, String error);

  public static native void nativeAuthenticationCancel(int authType);

  public static native void nativeAuthenticationRestore(int authType,
		  String oauth_token, String oauth_uid, String first_name,
		  String last_name, String oauth_avatar, String username);

  public static native void nativeAndroidWebViewClosed(long dataPtr, int statusCode);

  public static native void nativeImageCaptureRecieved(long utilPtr, String uri);
  public static native void nativeImageFilesRecieved(long utilPtr, String uri);
  public static native void nativeRecentImageFilesRecieved(long utilPtr, String uri);

  public static native void externalOpenCommandReceived(long dataPtr);

  public static native void nativeCheckNetworkState();

  public static native void nativeWindowInsetsChanged(int system_window_inset_top, int system_window_inset_bottom, int overlay_left, int overlay_top, int overlay_right, int overlay_bottom);

  public static native void nativeAnimatedWindowInsetsChanged(int system_window_inset_top, int system_window_inset_bottom, int overlay_left, int overlay_top, int overlay_right, int overlay_bottom);
  public static native void nativeAnimatedWindowInsetsStart();
  public static native void nativeAnimatedWindowInsetsEnd();

  public static native void nativeCalendarDateSelected(long utilPtr, long date);

  public static native void nativeScreenPressed(boolean state);

  public static native String nativeOnSaveInstanceState(long dataPtr);
  public static native void nativeTrimMemory(long dataPtr, int level);
  public static native void nativeScreenCaptured(long dataPtr);

  // User permissions callbacks
  public static native void nativePermissionRequestCallback(int requestID);

  public static native void nativeSmsCodeRetrieveResult(long dataPtr, String code);

  public static native void nativeNotificationButtonCallback(String cmd);

  public static native void nativeStartAutoUpdate(long dataPtr);

  public static native void nativeReferralChanged(long dataPtr);

  public static native void nativePictureInPictureModeChanged(boolean state);
  public static native void nativeWatchConnectionUpdate(long dataPtr, String deviceName, boolean seenNearby, boolean seenCompanion);
  public static native void nativeUserLeaveHint();
  public static native void nativeSendPictureInPictureModeCloseReason(boolean byControl);
  public static native void nativeBluetoothConnectedChanged(boolean state);

  void onAppAboutToQuit()
  {
  }

  public void wearableBuzz() {
    runOnUiThread(() -> HarmonyWatchHelper.buzz(getApplicationContext()));
    WearConnection.instance(getApplicationContext()).buzz();
  }

  void startKeepaliveService()
  {
    KeepaliveService.startService(getApplicationContext());
  }

  void startForegroundService(Map<String, String> params)
  {
    KeepaliveService.startForegroundService(getApplicationContext(), params);
  }

  void stopKeepaliveService()
  {
    KeepaliveService.stopService(getApplicationContext());
  }

  void stopForegroundService()
  {
    KeepaliveService.stopForegroundService(getApplicationContext());
  }

  /**
   * True only if onPause has never run for this activity instance.
   */
  public boolean shouldRecordStartTimeToStatistics()
  {
    return mActivityPauseCount <= 0L;
  }

  void logTimeSinceActivityStart(String phase) {
    if (mLogActivityTime != null) {
      synchronized (mLogActivityTime) {
        mLogActivityTime.endPhase(phase);
      }
    }
  }

  void logTimeSinceApplicationStart(String phase) {
    GrymMobileApplication.log_application_time_.endPhase(phase);
  }

  /**
   * Returns -1 before onCreate has created the timer. Access is synchronized because phases are
   * logged from several methods.
   */
  public long timeSinceOnCreate() {
    if (mLogActivityTime == null) {
      return -1L;
    }
    synchronized (mLogActivityTime) {
      return mLogActivityTime.msPassed();
    }
  }

  private boolean requestDisableBatteryOptimization() {
    return new BatteryPermissions(getApplicationContext()).requestDisableOptimization();
  }

  /**
   * Adds the PiP splash only once; the light or dark layout is chosen from the PipManager flag.
   * While in PiP, a breadth-first walk finds the first ImageView and halves its scale around its
   * centre.
   */
  private void setPictureInPictureJavaSplash() {
    try {
      if (isPlatformFullySupportsPipMode()) {
        if (mPipSplash == null) {
          GrymTrace.beginSection("GrymActivity.setPictureInPictureJavaSplash");
          mRootView = (ViewGroup) getWindow().getDecorView().getRootView();
          LayoutInflater inflater = getLayoutInflater();
          Configuration configuration = getResources().getConfiguration();
          mPipSplash = inflater.inflate(
                  mPipManager.mNightModePip ? R.layout.dark_pip_splash_logo : R.layout.pip_splash_logo, mRootView, false);
          SplashAdjuster.updateSplash(this, mPipSplash, configuration, mWholeScreenAvailable);
          mRootView.addView(mPipSplash);

          if (isInPictureInPictureMode()) {
            Queue<View> queue = new LinkedList<>();
            queue.add(mPipSplash);
            while (!queue.isEmpty()) {
              View view = queue.poll();
              if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Width and height are known only after layout, so the pivot and scale are set in
                // a one-shot global layout listener that removes itself.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageView.setPivotX(imageView.getWidth() / 2.0f);
                    imageView.setPivotY(imageView.getHeight() / 2.0f);
                    imageView.setScaleX(0.5f);
                    imageView.setScaleY(0.5f);
                  }
                });
                break;
              } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                  queue.add(viewGroup.getChildAt(i));
                }
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "setPictureInPictureJavaSplash: ", e);
    } finally {
      GrymTrace.endSection();
    }
  }

  /**
   * Runs 2.5 s later on the main looper. It releases the orientation lock whether or not a PiP
   * splash exists, and clears the field so the next PiP transition can add a new splash.
   */
  private void removePictureInPictureJavaSplash() {
    try {
      new Handler(getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.i(TAG, "removePictureInPictureJavaSplash");
              if(getPipSplash(GrymMobileActivity.this) == null) {
                releaseOrientation();
                return;
              }
              getRootView2(GrymMobileActivity.this).removeView(getPipSplash(GrymMobileActivity.this));
              releaseOrientation();
              setPipSplash(GrymMobileActivity.this, null);
            }
          });
        }
      }, 2500);
    } catch (Throwable e) {
      Log.e(TAG, "removePictureInPictureJavaSplash: ", e);
    }
  }

  /**
   * Locks the current orientation first so the splash does not rotate during startup;
   * removeJavaSplashAnimated releases the lock after the fade.
   */
  private void setJavaSplash() {
    try {
      GrymTrace.beginSection("GrymActivity.setJavaSplash");
      lockCurrentOrientation();
      boolean isLightTheme = isInitLightTheme();
      ThemeProvider.setIsInitLightTheme(isLightTheme);
      mRootView = (ViewGroup) getWindow().getDecorView().getRootView();
      LayoutInflater inflater = getLayoutInflater();
      Configuration configuration = getResources().getConfiguration();
      mSplash = inflater.inflate(
              isLightTheme ? R.layout.splash_logo : R.layout.dark_splash_logo, mRootView, false);
      SplashAdjuster.updateSplash(this, mSplash, configuration, mWholeScreenAvailable);
      mRootView.addView(mSplash);
    } catch (Throwable e) {
      Log.e(TAG, "can not set Java splash: ", e);
    } finally {
      GrymTrace.endSection();
    }
  }

  /**
   * System and default modes follow the manager's dark flag, dark mode is never light, and auto
   * mode asks the manager. Without a manager, or for any other mode, it defaults to light.
   */
  private boolean isInitLightTheme() {
    if(mThemeManager != null) {
      switch (mThemeManager.darkThemeMode()) {
        case MODE_SYSTEM:
        case MODE_DEFAULT:
          return !mThemeManager.getDarkThemeEnabled();
        case MODE_DARK:
          return false;
        case MODE_AUTO:
          return mThemeManager.getAutoIsThemeLight();
      }
    }
    return true;
  }

  /**
   * Locks to sensor landscape or sensor portrait to match the current orientation, unless NOSENSOR
   * is already requested. The locker info is kept for releaseOrientation.
   */
  private void lockCurrentOrientation() {
    if(AndroidScreenOrientationHelper.getRequestedOrientation(this) != ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
      mOrientationLockerInfo = AndroidScreenOrientationHelper.lockOrientation(
              getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                      ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                      : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, this);
    }
  }

  private void releaseOrientation() {
    if(mOrientationLockerInfo != null) {
      AndroidScreenOrientationHelper.releaseLocker(mOrientationLockerInfo, this);
    }
  }

  /**
   * Fades the splash out over 300 ms on a hardware layer and removes it when the animation ends.
   * mSplash is nulled at once, so a second call only releases the orientation.
   */
  private void removeJavaSplashAnimated() {
    if (mSplash == null) {
      releaseOrientation();
      return;
    }

    GrymTrace.beginSection("GrymActivity.removeJavaSplash");
    if (mLogActivityTime != null) {
      synchronized (mLogActivityTime) {
        mLogActivityTime.endPhase("nativeSplashLifetime");
      }
    }
    GrymMobileApplication.log_application_time_.endPhase("launchTime");

    // Launch time is taken from the activity timer only if the activity was never paused, so time
    // spent in the background is not counted.
    boolean record_start_time = shouldRecordStartTimeToStatistics();
    if (record_start_time) {
      if (mLogActivityTime != null) {
        synchronized (mLogActivityTime) {
          mLaunchTime = mLogActivityTime.msPassed();
        }
      }
    }
    else {
      Log.d(TAG, "Activity was paused during start, not measuring start time.");
    }

    mSplash.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    mSplash.animate().setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).alpha(0.0f)
            .setListener(new Animator.AnimatorListener() {
              // Captured when the listener is created, before mSplash is nulled below, so
              // onAnimationEnd still knows which view to remove.
              final View splash = getSplash(GrymMobileActivity.this);

              @Override
              public void onAnimationStart(Animator animator) {
              }

              @Override
              public void onAnimationEnd(Animator animator) {
                if (splash != null) {
                  if (getRootView2(GrymMobileActivity.this) != null) {
                    getRootView2(GrymMobileActivity.this).removeView(splash);
                    releaseOrientation();
                  }
                }
              }

              @Override
              public void onAnimationCancel(Animator animator) {

              }

              @Override
              public void onAnimationRepeat(Animator animator) {

              }
            }).start();

    mSplash = null;
    GrymTrace.endSection();
  }

  static boolean checkShortlinkHost(GrymMobileActivity v, String host) {
    return v.isShortlinkHost(host);
  }

  static void runStopVM(GrymMobileActivity v) { v.stopVM(); }

  private void stopVM() {
    Log.i(TAG, "stopVM");

    System.exit(0);
  }

  /**
   * Runs once per process. It starts the foreground service with a stop notification, saves native
   * state with waiting enabled, and then asks native code to stop. If any step throws, the process
   * exits at once.
   */
  public void stopApplication() {
    Log.i(TAG, "stopApplication");

    try {
      if (!mStopApplicationCalled) {
        Map<String, String> params = new HashMap<>();
        params.put("IfNotForeground", "1");
        params.put("Title", getResources().getString(R.string.notification_stop_application));
        startForegroundService(params);

        onSaveInstanceStateImpl(new Bundle(), true);
        mStopApplicationCalled = true;
        nativeStopApplication();
      }
    } catch (Throwable e) {
      Log.e(TAG, "nativeStopApplication exception: " + e);
      stopVM();
    }
  }
  public static native void nativeStopApplication();

  public void addFragment(Fragment fragment) {
    mFragments_.add(fragment);
  }

  public void registerOutsideClickHandler(OutsideClickHandler handler) {
    mOutsideClickHandlers.add(handler);
  }

  public void unregisterOutsideClickHandler(OutsideClickHandler handler) {
    try {
      mOutsideClickHandlers.remove(handler);
    } catch(IndexOutOfBoundsException e) {
      Log.e(TAG, "GrymActivity.removeFragment.unregisterOutsideClickHandler: " + e);
    }
  }

  /**
   * Handlers are asked in registration order, and the first to return true stops the search.
   */
  private boolean sendOutsideClick(boolean isBackClick) {
    for(OutsideClickHandler handler : mOutsideClickHandlers) {
      if (handler.handleOutsideClick(isBackClick)) {
        return true;
      }
    }
    return false;
  }

  public void removeFragment(Fragment fragment) {
    try {
      mFragments_.remove(fragment);
    } catch(IndexOutOfBoundsException e) {
      Log.e(TAG, "GrymActivity.removeFragment.IndexOutOfBoundsException: " + e);
    }
  }

  private final Map<Integer, Set<String>> granted_permissions_;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    try {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      mRequestPermissionsInProcess = false;
      Set<String> granted = new HashSet<>();
      for(int idx = 0; idx < permissions.length && idx < grantResults.length; ++idx) {
        Log.i(TAG, "onRequestPermissionsResult code=" + requestCode + " [" + idx + "]: " + permissions[idx] + ", granted: " + ((grantResults[idx] == PackageManager.PERMISSION_GRANTED)? "yes":"no"));
        if(grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
          granted.add(permissions[idx]);
        }
      }
      synchronized (granted_permissions_) {
        granted_permissions_.put(requestCode, granted);
      }
      nativePermissionRequestCallback(requestCode);

      for (Fragment fragment: mFragments_) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    } catch (Throwable e) {
      Log.e(TAG, "Exception in onRequestPermissionsResult: ", e);
    }
  }

  /**
   * True once any result, even an all-denied one, has arrived for the request code.
   */
  boolean permissionRequestResponded(int requestCode) {
    synchronized (granted_permissions_) {
      return granted_permissions_.containsKey(requestCode);
    }
  }

  boolean permissionWasGranted(int requestCode, String permission) {
    synchronized (granted_permissions_) {
      Set<String> granted = granted_permissions_.get(requestCode);
      return granted != null && granted.contains(permission);
    }
  }

  /**
   * Searches every recorded request, so a grant from any earlier request counts.
   */
  boolean permissionWasGranted(String permission) {
    synchronized (granted_permissions_) {
      for (Set<String> granted : granted_permissions_.values()) {
        if (granted != null && granted.contains(permission)) {
          return true;
        }
      }
    }
    return false;
  }

  /* smsCodeRetriever */
  private void requestSmsCodeRetrieve() {
    if (mSmsCodeRetriever == null) {
      mSmsCodeRetriever = new SmsCodeRetriever(mWeakInstance, "\\d{4}");
    }
    mSmsCodeRetriever.start();
  }

  /**
   * The WebActivity result is handled in onActivityResult, which reports the statusCode extra
   * (default 200) to native code.
   */
  public void openWebView(String url, String title, String cookies, boolean isDarkMode) {
    try {
      Intent startIntent = new Intent(this, WebActivity.class);

      startIntent.putExtra("url", url);
      startIntent.putExtra("title", title);
      startIntent.putExtra("cookies", cookies);
      startIntent.putExtra("isDarkMode", isDarkMode);

      Log.v(TAG, "startWebViewActivity");
      startActivityForResult(startIntent, c_web_activity_code);
    } catch (Throwable e) {
      Log.e(TAG, "Open URL in Android WebView Activity exception: ", e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.i(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
    try {
      GrymTrace.beginSection("GrymActivity.onActivityResult");
      // A camera result that is not a cancellation reports the URI saved by requestCameraPhoto; a
      // cancellation reports an empty string.
      if (requestCode == c_image_capture_activity_code_) {
        if(resultCode != RESULT_CANCELED) {
          Uri imageUri = Uri.parse(mRequestedImage);
          nativeImageCaptureRecieved(nativeActivityUtilPtr_, imageUri.toString());
        }
        else {
          nativeImageCaptureRecieved(nativeActivityUtilPtr_, "");
        }
      }
      else if(requestCode == c_image_file_activity_code_){
        // Building and sending the file list happens on a new thread; a cancellation sends an
        // empty list, which joins to "".
        new Thread(() -> {
          try {
            List<String> imagePaths = (resultCode != RESULT_CANCELED) ? getImagePaths(data) : Collections.emptyList();
            Log.d(TAG, "[PhotoPicker] got result: " + imagePaths);
            nativeImageFilesRecieved(nativeActivityUtilPtr_, TextUtils.join(";", imagePaths));
          } catch (Throwable e) {
            Log.e(TAG, "[PhotoPicker] Failed to pass requested image file to native app: ", e);
          }
      }).start();
      }
      else if(requestCode == c_image_data_activity_code) {
        if (resultCode == Activity.RESULT_OK) {
          try {
            Uri uri = data.getData();
            if (uri != null) {
              nativeImageFilesRecieved(nativeActivityUtilPtr_, uri.toString());
            } else {
              Log.w(TAG, "received data url is null");
            }
          } catch(Throwable e) {
            Log.e(TAG, "c_image_data_activity_code exception: ", e);
          }
        }
      }
      else if(requestCode == c_voice_input_activity_code_) {
        if (resultCode == Activity.RESULT_OK) {
          final String result = VoiceRecognitionListener.getVoiceRecognitionActivityResult(data);
          if(result != null && !result.isEmpty()) {
            if (nativeActivityUtilPtr_ != 0) {
              Log.d(TAG, "onActivityResult: got speech recognition text...");
              if (V4options.verboseMode(this.getApplicationContext())) {
                Log.d(TAG, "onActivityResult: recognized text: " + result);
              }
              try {
                nativeVoiceRecognitionResult(nativeActivityUtilPtr_, requestCode, result);
              } catch (Throwable e) {
                Log.e(TAG, "onActivityResult: exception in voiceRecognitionResult(): ", e);
              }
            }
            else {
              Log.d(TAG, "onActivityResult: native pointer is not set!");
            }
          }
        }
      }
      else if(requestCode == c_web_activity_code) {
        try {
          int statusCode = 200;
          if (data != null) {
            statusCode = data.getIntExtra("statusCode", statusCode);
          }
          nativeAndroidWebViewClosed(nativeActivityUtilPtr_, statusCode);
        } catch (Throwable e) {
          Log.e(TAG, "onActivityResult: exception in openWebView: ", e);
        }
      }
      else {
        // Update results are only logged. Because the update code matches neither branch below, it
        // still reaches the social network manager and super.
        if(requestCode == c_update_code) {
          if (resultCode == RESULT_OK) {
            Log.i(TAG, "Update success");
          }
          else if (resultCode == RESULT_FIRST_USER) {
            Log.e(TAG, "Update cancelled");
          }
          else {
            Log.e(TAG, "Update failed? Code: " + resultCode);
          }
        }

        if (requestCode == c_gms_location_settings_change_code) {
          GmsLocationMethodsRequest.dialogActivityResultReceived(resultCode);
        }
        else if(requestCode == c_request_enable_bluetooth_code) {
          nativeBluetoothConnectedChanged(resultCode == RESULT_OK);
        }
        else {
          if(mSocialNetworkManager != null) {
            mSocialNetworkManager.handleActivityResult(requestCode, resultCode, data);
          }
          // Unmatched request codes, including social login results, reach both the social network
          // manager and the base class.
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "Failed to call native method in onActivityResult becasue the app is not fully linked yet: " + e);
    } catch (Throwable e) {
      Log.e(TAG, "Failed to call native method in onActivityResult: ", e);
    } finally {
      GrymTrace.endSection();
    }
  }
  /**
   * Hands an externally received auth result to the social network manager with zero request and
   * result codes.
   */
  public void processAuth(Intent data){
    if(mSocialNetworkManager != null){
      mSocialNetworkManager.handleActivityResult(0, 0, data);
    }
  }

  /**
   * Enters picture-in-picture only when the manager asks for it, no permission request or
   * DialogHelper dialog is showing, and the system accepts the request. The splash then covers the
   * transition briefly.
   */
  @Override
  public void onUserLeaveHint() {
    try {
      super.onUserLeaveHint();
      if (!isPlatformFullySupportsPipMode()) {
        return;
      }

      if (!mPipManager.isPipModeAvailable()) {
        return;
      }

      if (mPipManager.mPipModeNeeded
              && !mRequestPermissionsInProcess && !DialogHelper.visible
              && mPipManager.enterPictureInPictureModeResult()) {
        setPictureInPictureJavaSplash();
        removePictureInPictureJavaSplash();
      }
    } catch (Throwable e) {
      Log.e(TAG, "onUserLeaveHint: exception in onUserLeaveHint: ", e);
      removePictureInPictureJavaSplash();
    }
  }

  @Override
  public void onPictureInPictureModeChanged(boolean inPip, Configuration newConfig) {
    super.onPictureInPictureModeChanged(inPip, newConfig);
    handlePictureInPictureModeChanged(inPip);
  }

  @Override
  public void onPictureInPictureModeChanged(boolean inPip) {
    super.onPictureInPictureModeChanged(inPip);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      handlePictureInPictureModeChanged(inPip);
    }
  }

  /**
   * Leaving PiP shows the splash before native code is told. Entering stores the close-reason
   * callback and keeps Qt active. The splash is always scheduled for removal, even after an
   * exception.
   */
  private void handlePictureInPictureModeChanged(boolean inPip) {
    try {
      GrymTrace.beginSection("handlePictureInPictureModeChanged");
      if (!inPip) {
        setPictureInPictureJavaSplash();
      }
      nativePictureInPictureModeChanged(inPip);
      if (inPip) {
        mPipCloseCallback = () -> nativeSendPictureInPictureModeCloseReason(mClosedPipModeByControl);
        QtNative.setApplicationState(4); // Qt::ApplicationActive
        nativeUserLeaveHint();
      } else {
        QtNative.setApplicationState(1); // Qt::ApplicationHidden
      }
      removePictureInPictureJavaSplash();
    } catch(Throwable e) {
      Log.e(TAG, "handlePictureInPictureModeChanged: " + e);
      removePictureInPictureJavaSplash();
    } finally {
      GrymTrace.endSection();
    }
  }

  private boolean isPlatformFullySupportsPipMode() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public boolean isPipModeAvailable() {
    if (!isPlatformFullySupportsPipMode()) {
      return false;
    }

    return mPipManager.isPipModeAvailable();
  }

  public boolean isPipModePermitted() {
    if (!isPlatformFullySupportsPipMode()) {
      return false;
    }

    return mPipManager.isPipModePermitted();
  }

  public void setPictureInPictureEnabled(boolean enabled, int width, int height,
                                         int defaultX, int defaultY, int videoFrameX, int videoFrameY, boolean nightModePip) {
    if (!isPlatformFullySupportsPipMode()) {
      return;
    }

    // The night flag is stored before enabling, so setPictureInPictureJavaSplash picks the
    // matching layout.
    mPipManager.mNightModePip = nightModePip;
    mPipManager.setPictureInPictureEnabled(GrymMobileActivity.this,
            enabled, width, height, defaultX, defaultY, videoFrameX, videoFrameY);
  }

  public void showDownloads() {
    showDownloads("");
  }

  /**
   * Queues the internal downloads command with the given referrer and drops any pending push
   * payload. Native code is notified at once if ready; otherwise it reads the command later
   * through getOpenCommand.
   */
  public void showDownloads(String referrer)
  {
    try {
      Log.i(TAG, "showDownloads");
      command_string_ = "dgisinternal:/downloads";
      command_referrer_ = referrer;
      push_data_ = null;

      Log.d(TAG, "showDownloads [processIntent][push] Notification tap - clearing data");

      if(!Jurisdiction.anonymize(this)) {
        FabricProvider.setString("DEEPLINK", command_string_);
        GrymMobileApplication app = (GrymMobileApplication) this.getApplication();
        app.setTracerKey("Deeplink", command_string_);
        app.commitTracerStrings();
      }
      if(nativeActivityUtilPtr_ != 0)
      {
        Log.d(TAG, "showDownloads [processIntent] Notifying native code about the command...");
        try {
          externalOpenCommandReceived(nativeActivityUtilPtr_);
        } catch (Throwable e) {
          Log.e(TAG, "showDownloads [processIntent] Exception in externalOpenCommandReceived (1): ", e);
        }
      }
      else {
        Log.d(TAG, "showDownloads [processIntent] Native pointer is not set yet, let's hope the app will pick it up later.");
      }
    } catch(RuntimeException e) {
      Log.e(TAG, "showDownloads [processIntent] getBooleanExtra RuntimeException: " + e);
    }
  }

  /**
   * Runs the pending close callback at most once and records whether PiP was closed by control
   * before the callback reads that flag.
   */
  private void sendReasonForClosingPipMode(boolean byControl) {
    if (mPipCloseCallback != null) {
      mClosedPipModeByControl = byControl;
      mPipCloseCallback.run();
      mPipCloseCallback = null;
    }
  }

  public void showError(String description)
  {
    showError(description, null);
  }

  /**
   * Handles each intent once, then tries in order: stop command, downloads, URI data, search
   * action, Firebase extras, and finally NotificationReceiver. Most branches return; a URI that is
   * opened externally still falls through to the later checks.
   */
  public void processIntent(Intent intent)
  {
    boolean isFirebaseIntent = false;

    try {
      GrymTrace.beginSection("GrymActivity.processIntent");
      mIntentNumber += 1;
      Log.d(TAG, "[processIntent] " + mIntentNumber);
      if (intent != null) {
        if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
          Log.d(TAG, "[processIntent] processIntent");
        } else {
          Log.d(TAG, "[processIntent] processIntent: " + intent.toString());
        }
        try {
          // An intent carrying the stamp was handled before, for example on an earlier resume. A
          // malformed extras bundle also aborts processing.
          if (intent.getBooleanExtra(mAlreadyRecievedKey, false)) {
            Log.d(TAG, "[processIntent] This intent was already recieved, ignoring.");
            return;
          }
        } catch (RuntimeException e) {
          Log.e(TAG, "[processIntent] getBooleanExtra RuntimeException: " + e);
          return;
        }
      }
      // The same Intent object seen again is ignored. A null intent is recorded here before the
      // null check returns.
      if (intentLast_ != intent) {
        intentLast_ = intent;
        Log.d(TAG, "[processIntent] A new intent, continuing...");
      } else {
        Log.d(TAG, "[processIntent] The same intent, ignoring.");
        return;
      }
      if (intent == null) {
        Log.d(TAG, "[processIntent] null intent?!");
        return;
      }
      // The stamp is added before any handling, so a later resume that delivers this intent again
      // stops early.
      intent.putExtra(mAlreadyRecievedKey, true);
      if (intent.getBooleanExtra(COMMAND_STOP, false)) {
        Log.i(TAG, "[ProcessIntent] Got stop command");
        stopApplication();
        return;
      }
      String referrer = intent.getStringExtra(Intent.EXTRA_REFERRER);
      if (intent.getBooleanExtra("ShowDownloads", false)) {
        Log.d(TAG, "[processIntent] Got \"show downloads\" intent...");
        showDownloads(referrer);
        return;
      }

      if (intent.getData() != null) {
        final Uri data = intent.getData();

        if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
          Log.d(TAG, "[processIntent] [deeplink] Intent with URI data");
        } else {
          Log.d(TAG, "[processIntent] [deeplink] Intent URI data: " + data);
        }

        String scheme = data.getScheme();
        // Short links are resolved off the main thread by reading the Location header without
        // following redirects. The result re-enters processIntent as a copy with the stamp reset
        // and the data replaced.
        if ((("http".equals(scheme) || "https".equals(scheme))) && isShortlinkHost(data.getAuthority())) {
          new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
              try {
                if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
                  Log.d(TAG, "[processIntent] [deeplink] Try to resolve redirect");
                } else {
                  Log.d(TAG, "[processIntent] [deeplink] Try to resolve redirect for: " + data.toString());
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(data.toString()).openConnection();
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                if (location != null) {
                  if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
                    Log.d(TAG, "[processIntent] [deeplink] Got redirection URL");
                  } else {
                    Log.d(TAG, "[processIntent] [deeplink] Got redirection URL: " + location);
                  }
                  return Uri.parse(location);
                }
                Log.e(TAG, "[processIntent] [deeplink] Header \"Location\" not set in the response!");
              } catch (Throwable e) {
                Log.e(TAG, "[processIntent] [deeplink] Failed to resolve shortlink", e);
              }
              return null;
            }

            @Override
            protected void onPostExecute(Uri uri) {
              try {
                // The resolved URI is used only if it is no longer a short-link host and is
                // neither the specific help host nor a /404 path.
                if (uri != null && !checkShortlinkHost(GrymMobileActivity.this, uri.getHost())
                    && !uri.getHost().equals("help.example") && !uri.getPath().equals("/404")) {
                  Log.d(TAG, "[processIntent] [deeplink] Processing the intent further...");
                  Intent new_intent = new Intent(intent);
                  new_intent.putExtra(mAlreadyRecievedKey, false).setData(uri);
                  processIntent(new_intent);
                } else {
                  Log.d(TAG, "[processIntent] [deeplink] Failed resolve full URL, try to open in browser...");
                  if (V4options.devMode(GrymMobileActivity.this)) {
                    ToastHelper.showToast(getApplicationContext(), "Failed to resolve and open URL in ExampleMaps: " + data, Toast.LENGTH_LONG);
                  }
                  // Unresolved (no Location or no answer): the short link itself is opened.
                  openUrlExternally((uri != null ? uri : data).toString());
                }
              } catch (Throwable e) {
                Log.e(TAG, "[processIntent] Failed to resolve shortlink", e);
              }
            }
          }.execute();
          return;
        }

        // Accepted as in-app commands: geo, the app's own schemes, the navigation scheme, the
        // package name as scheme, http(s) on known hosts, and the maps /maps path. The full URI
        // becomes the pending command and the original deeplink.
        if ((("geo").equals(scheme) || ("dgis").equals(scheme) || ("urbi").equals(scheme)
            || ("google.navigation").equals(scheme)
            || "selranex".equals(scheme)
            || ((("http").equals(scheme) || ("https").equals(scheme)) && UriSmartOpener.hosts2gis().contains(data.getAuthority()))
            || ((("http").equals(scheme) || ("https").equals(scheme)) && ("maps.google.com").equals(data.getAuthority()) && ("/maps").equals(data.getPath()))
            || getPackageName().equals(scheme))) {
          command_string_ = data.toString();
          command_referrer_ = referrer;
          deeplink_string_ = data.toString();

          // onCreate already loaded the push payload for the launch intent, so it is reloaded only
          // for later intents.
          if (mIntentNumber > 1) {
            push_data_ = NotificationReceiver.getPushData();
            Log.d(TAG, "[processIntent][push][all] Got deeplink, data: " + (push_data_ == null ? "null" : push_data_.length()));
          }

          if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
            Log.d(TAG, "[processIntent] [deeplink] Got URI intent...");
          } else {
            Log.d(TAG, "[processIntent] [deeplink] Got URI intent: " + deeplink_string_);

            FabricProvider.setString("DEEPLINK", command_string_);

            GrymMobileApplication app = (GrymMobileApplication) this.getApplication();
            app.setTracerKey("Deeplink", command_string_);
            app.commitTracerStrings();
          }

          if (nativeActivityUtilPtr_ != 0) {
            Log.d(TAG, "[processIntent] [deeplink] Sending to native app...");
            try {
              externalOpenCommandReceived(nativeActivityUtilPtr_);
            } catch (Throwable e) {
              Log.e(TAG, "[processIntent] [deeplink] Exception in processIntent => URI handler: ", e);
            }
          } else {
            Log.d(TAG, "[processIntent] [deeplink] Native app is not running at the moment, handle the URL later.");
          }
          return;
        }

        // Links whose host contains "onelink" are only logged and skipped. Any other unmatched URI
        // is opened outside the app, and processing then continues with the checks below.
        if (data.getHost() != null && data.getHost().contains("onelink")) {
          Log.i(TAG, "[processIntent] Skip AppsFlyer's deeplinks " + data);
        } else {
          Log.i(TAG, "Can't match deeplink scheme or host: " + ((Jurisdiction.anonymize(GrymMobileActivity.this)) ? "..." : data));
          openUrlExternally(data.toString());
        }
      }

      String action = intent.getAction();
      if (action != null && (action.equals(Intent.ACTION_SEARCH) || action.equals("com.google.android.gms.actions.SEARCH_ACTION"))) {
        String query = intent.getStringExtra(SearchManager.QUERY);
        try {
          // Turns the search into a geo query; for example, "coffee shop" becomes
          // "geo:0,0?q=coffee+shop", since URLEncoder encodes a space as '+'.
          command_string_ = "geo:0,0?q=" + URLEncoder.encode(query, "utf-8");
          command_referrer_ = referrer;
          this.push_data_ = null;

          Log.d(TAG, "[processIntent][push] Voice input, clearing data");

          if (!Jurisdiction.anonymize(GrymMobileActivity.this)) {
            FabricProvider.setString("DEEPLINK", command_string_);

            GrymMobileApplication app = (GrymMobileApplication) this.getApplication();
            app.setTracerKey("Deeplink", command_string_);
            app.commitTracerStrings();
          }

          if (nativeActivityUtilPtr_ != 0) {
            if (Jurisdiction.anonymize(GrymMobileActivity.this)) {
              Log.d(TAG, "[processIntent] Send voice input to the app");
            } else {
              Log.d(TAG, "[processIntent] Send voice input to the app: " + command_string_);
            }

            try {
              externalOpenCommandReceived(nativeActivityUtilPtr_);
            } catch (Throwable e) {
              Log.e(TAG, "[processIntent] Exception in processIntent => voice search: ", e);
            }
          } else {
            Log.e(TAG, "[processIntent] Native app is not running after voice input!");
          }
        } catch (UnsupportedEncodingException e) {
          Log.e(TAG, "[processIntent] UnsupportedEncodingException when encoding geo URI: ", e);
        }
        return;
      }

      if (intent.getExtras() != null) {
        final Bundle params = intent.getExtras();

        isFirebaseIntent = GrymFirebaseReceiverActivity.isFirebaseExtrasBundle(this, params);
        if (isFirebaseIntent) {
          Log.d(TAG, "[processIntent] Processing Firebase command in intent #" + mIntentNumber);
          // A Firebase click not seen before is processed. On the launch intent, a request to
          // close exits the process. A click already processed finishes the activity when it was
          // the launch intent, then falls through to NotificationReceiver.
          if (!GrymFirebaseReceiverActivity.bundleIsTheLastProcessedOne(this, params, true)) {
            boolean shouldClose = GrymFirebaseReceiverActivity.processFirebaseBundle(this, params, false);
            if (mIntentNumber == 1 && shouldClose) {
              stopVM();
            }
            return;
          } else {
            Log.d(TAG, "[processIntent] This Firebase click has been already processed.");
            if (mIntentNumber == 1) {
              finish();
            }
          }
        }
      }

      // Check if it was a push, and process it, starting click actions if needed
      boolean handled = NotificationReceiver.processIntent(this, intent, false);
      if (handled) {
        Log.i(TAG, "Intent was handled by NotificationReceiver.");
        return;
      }
    } catch (Throwable e) {
      Log.e(TAG, "[processIntent] Failed to processIntent", e);
    } finally {
      GrymTrace.endSection();
    }
  }

  /**
   * Shows a non-cancellable dialog whose only button runs the optional callback, finishes the
   * activity and exits the process. Looper.loop then serves the calling thread's message queue
   * until that looper quits.
   */
  public void showError(String description, final Runnable runBeforeAbort) {
    try {
      Log.e(TAG, "showError: " + description);
      FabricProvider.errorDialogShown(description);
      final String message = description;
      new AlertDialog.Builder(this)
        .setTitle(R.string.app_name_dgismobile)
        .setMessage(description)
        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            if(runBeforeAbort != null)
              runBeforeAbort.run();

            Log.e(TAG, "Exiting because of an error: " + message);
            finish();
            runStopVM(GrymMobileActivity.this);
          }
        })
        .setCancelable(false)
        .show();
      Looper.loop();
    } catch (Throwable e) {
      Log.e(TAG, "showError for \"" + description + "\" raised an exception: ", e);
    }
  }

  public void reportFatalInstallationError() {
    reportFatalInstallationError(null);
  }
  public void reportFatalInstallationError(String additionalInfo) {
    try
    {
      final PackageManager packageManager = getPackageManager();

      // Checks whether the package is installed on external storage. In that case the message asks
      // the user to move it, and the exit button opens the app settings first.
      boolean is_installed_on_sdcard = (packageManager.getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
      Log.d(TAG, "App installed to SD card? " + is_installed_on_sdcard);

      if(is_installed_on_sdcard) {
        final GrymMobileActivity ctx = this;
        String message = getResources().getString(R.string.please_move_app_to_internal_memory);
        if(additionalInfo != null && !additionalInfo.isEmpty())
          message = additionalInfo + "\n\n" + message;

        showError(message, new Runnable() {
          public void run() {
            DesktopUtils.showApplicationSettings(ctx);
          }
        });
      }
      else {
        String message = getResources().getString(R.string.app_not_installed_correctly);
        if(additionalInfo != null && !additionalInfo.isEmpty())
          message = additionalInfo + "\n\n" + message;
        showError(message);
      }

    } catch (Throwable e) {
      Log.e(TAG, "reportFatalInstallationError exception: ", e);
    }
  }

  /**
   * For callers on threads without a looper, Looper.prepare is called first so that the dialog and
   * Looper.loop in showError can run there. If the activity is gone, the error is only logged.
   */
  static public void reportFatalInstallationErrorStatic(boolean need_Looper_prepare) {
    try {
      if (mWeakInstance != null) {
        GrymMobileActivity activity = mWeakInstance.get();
        if (activity != null) {
          if (need_Looper_prepare) {
            try {
              Looper.prepare();
            } catch (Throwable e) {
              Log.e(TAG, "reportFatalInstallationErrorStatic: call to Looper.prepare() failed: ", e);
            }
          }
          activity.reportFatalInstallationError();
          return;
        }
      }
      Log.e(TAG, "reportFatalInstallationErrorStatic: null activtiy instance!");
    } catch (Throwable e) {
      Log.e(TAG, "reportFatalInstallationErrorStatic exception: ", e);
    }
  }

  static boolean applyNavigationBarColor(GrymMobileActivity w, int color) {
    return w.setNavigationBarColor(color);
  }

  /**
   * Callable from any thread; the colour change, including the light-icon decision, is posted to
   * the UI thread.
   */
  public void setNavigationBarColorNative(final int color) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        applyNavigationBarColor(GrymMobileActivity.this, color);
      }
    });
  }

  /**
   * Two-step review flow: request ReviewInfo, then launch it. The second step only logs on
   * completion, whether or not a review was shown.
   */
  private void requestReviewFlow() {
    Log.i(TAG, "In-App Review start");
    ReviewManager review_manager = ReviewManagerFactory.create(this);
    Task<ReviewInfo> review_info_task = review_manager.requestReviewFlow();
    review_info_task.addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        ReviewInfo review_info = task.getResult();
        Task<Void> flow = review_manager.launchReviewFlow(this, review_info);
        // Regardless of review displayed or not we will continue work flow
        flow.addOnCompleteListener(task1 -> {
          Log.i(TAG, "In-App Review is success");
        });
      } else {
        Exception task_exception = task.getException();
        Log.e(TAG, "In-App Review not available", task_exception);
      }
    });
  }

  public boolean openUrlExternally(String url) {
    return new UriSmartOpener(this).openUrlExternally(url);
  }

  public boolean isActive() {
    return mActivityResumed;
  }

  /**
   * Brings the home screen to the front; the task is sent to the background, not finished.
   */
  public void hideApplication() {
    try {
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(startMain);
    } catch (Throwable e) {
      Log.e(TAG, "Exception in hideApplication: ", e);
    }
  }

  public String getDeviceLoadInformation() {
    return DeviceState.getDeviceLoadInformation(getApplicationContext());
  }

  public String savedNativeInstanceState() {
    return saved_native_instance_state_;
  }

  /**
   * Returns true only when the native call was made and did not throw; a zero pointer or a failure
   * returns false.
   */
  public static boolean sendPushTokenUpdated() {
    if(nativeActivityUtilPtr_ != 0 ) {
      try {
        nativePushTokenUpdated(nativeActivityUtilPtr_);
        return true;
      } catch (Throwable e) {
        Log.e(TAG, "sendPushTokenUpdated exception: ", e);
      }
    }
    return false;
  }
}

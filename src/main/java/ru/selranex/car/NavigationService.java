/*
 * Runs a native navigation engine on its own background thread and acts as the bridge between it
 * and the car screen. Callbacks from the car screen layer (surface, areas, gestures, clicks, dark
 * mode, lifecycle state) are forwarded to native methods only while the native side reports that
 * it is running, and the inputs that change the map setup are cached in static fields so they can
 * be replayed once it starts. Calls coming from native code (screen stack changes, drawing,
 * toasts, alerts, navigation start and stop, foreground notification) are posted to the main
 * thread and carried out through the CarService and CarContext that setCarContext supplies. Every
 * native call is made while holding one shared mutex, so no call can interleave with
 * setNativeRunning flipping the flag. When the native thread returns, the car app is finished, and
 * onDestroy ends the whole process.
 */
package ru.selranex.car;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.model.Action;
import androidx.car.app.model.Alert;
import androidx.car.app.model.AlertCallback;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarText;
import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.navigation.NavigationManagerCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.qtproject.qt5.android.positioning.QtPositioning;

import ru.selranex.car.permissions.Permissions;
import ru.selranex.dgismobile.NativeStateSaver;
import ru.selranex.dgismobile.UpdateNotification;
import ru.selranex.generated.AppVersion;
import ru.selranex.logging.Log;

/**
 * Bound and started Android service; most of its state is static, so it survives from one service
 * instance to the next within the same process until onDestroy calls System.exit.
 */
public class NavigationService extends Service {

    private static final String TAG = "Grym/Car/NavService";

    // Intent extra asking the car application to stop
    public static final String STOP_COMMAND = "ru.selranex.car.STOP_CAR_APPLICATION";

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated unless
     * another start intent arrives.
     */
    private static final int START_MODE = START_NOT_STICKY;

    /**
     * Guards mNativeRunning and every call into native code, so a native call never runs while
     * setNativeRunning is changing the flag or replaying cached state.
     */
    private static final Object mNativeMutex = new Object();
    /**
     * Set true just before the carMain thread starts and false after carMain returns; this is what
     * stops a second thread from being started, unlike mNativeRunning, which only tracks what the
     * native side reported.
     */
    private static volatile boolean mNativeThreadWorking; // whether the carMain() thread is working
    /**
     * Changed only through setNativeRunning; while false, native calls are skipped and the inputs
     * below are only cached.
     */
    private static volatile boolean mNativeRunning; // whether car native module is running
    /**
     * Surface parameters cached by setSurface and replayed by setNativeRunning; mDpi is 160 until
     * the first setSurface call.
     */
    private static boolean mSurfaceAvailable;
    private static int mWidth;
    private static int mHeight;
    private static int mDpi = 160;
    /**
     * Area rectangles are null until first set; a null area is never sent to native.
     */
    private static Rect mVisibleArea;
    private static Rect mStableArea;
    private static boolean mDarkMode;
    private static boolean mEnableAutoDrive;
    /**
     * Frame waiting to be drawn on the main thread and its buffer index; -1 means no frame is
     * pending.
     */
    private static Bitmap mBitmapToDraw;
    private static int mBitmapIndex = -1;
    /**
     * Intent received before native was running, held so setNativeRunning can pass its data string
     * later.
     */
    private static Intent mStartIntent;

    // Dedicated mutexes to handle java object references
    private static final Object mSurfaceRendererMutex = new Object();
    /**
     * Held weakly, so this service does not keep the renderer alive; a cleared reference is logged
     * and the frame stays pending.
     */
    @Nullable
    private static WeakReference<SurfaceRenderer> mSurfaceRenderer;

    /**
     * Waiting for the mobile app process: one initial 500 ms pause, then up to 16 checks of 125 ms
     * each, about 2.5 s in total.
     */
    private static final int MAIN_APP_WAIT_SLEEP_INTERVAL_MS = 125;
    private static final int MAIN_APP_WAIT_MAX_ATTEMPTS = 16;
    private static final int MAIN_APP_WAIT_TERMINATION_TIME_MS = 500;

    /**
     * Volatile because it is read by main-thread runnables and by native-facing callers on other
     * threads; null between clearCarContext and the next setCarContext.
     */
    private volatile CarContext mCarContext;
    private NavigationManager mNavigationManager;
    private CarService mCarService;

    /**
     * Created lazily in startNative and kept, so restarting the native side reuses the same
     * receiver object.
     */
    private NetworkStateReceiver mAndroid7PlusNetworkReceiver = null;

    /**
     * Handed out from onBind so clients in the same process can get this instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Lifecycle of the car screen session as reported by the carService* methods; native code
     * reads it back through getState after carNativeStateChanged.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_RESUMED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_DESTROYED = 5;
    /**
     * Starts at STATE_UNKNOWN (0), the default for a static int.
     */
    private static volatile int mState;

    /**
     * Set true in startNative and never reset in this class; until then, onStartCommand treats
     * intents as start requests and checks them.
     */
    private static boolean mIsRunning;
    /**
     * Both must be non-null for the native thread, when it exits, to show the crash text instead
     * of just finishing.
     */
    private String mCrashTitle = null;
    private String mCrashMessage = null;
    private boolean mIsNavigating = false;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread, where the car
     * library calls are made.
     */
    private Handler mMainLooperHandler = new Handler(Looper.getMainLooper());
    private NativeStateSaver mNativeSaver = null;

    /**
     * Library name depends on the ABI reported by AppVersion, so each ABI build loads its matching
     * library; failure throws and is handled in startNative.
     */
    private static void loadLibraries() {
        Log.i(TAG, "Loading libraries...");
        System.loadLibrary("v4android_" + AppVersion.currentABI());
        Log.i(TAG, "Loading libraries done.");
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate " + this.toString());
        // Used only by getPrevAppState to read back earlier native state.
        mNativeSaver = new NativeStateSaver(getApplicationContext());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind " + this.toString());
        // Returning true makes Android call onRebind rather than onBind when clients bind again
        // later.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + this.toString());

        // Give Qt positioning the application context.
        QtPositioning.setContext(getApplicationContext());

        // Binding starts the native thread too, not only onStartCommand; the flag check keeps it
        // to one thread.
        if (!mNativeThreadWorking)
            startNative();

        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Everything is wrapped so that a failure in command handling is logged instead of
        // crashing the service; START_MODE is returned in every case.
        try {
            Log.i(TAG, "onStartCommand " + this.toString());

            // While not running, an external intent without "GoodIntent" is accepted
            // only in debuggable builds.
            if (mIsRunning) {
                // After native has started, intents act as commands: a network recheck, a stop
                // request or a notification button callback, checked in that order so only the
                // first matching extra is handled.
                if (intent.getBooleanExtra("ru.selranex.car.ShouldCheckNetworkState", false)) {
                    Log.i(TAG, "[Connection] Received command to update network state...");
                    synchronized (mNativeMutex) {
                        if (mNativeRunning) {
                            carShouldCheckNetworkState();
                        }
                    }
                } else if (intent.getBooleanExtra(STOP_COMMAND, false)) {
                    Log.i(TAG, "Received command to stop the app...");
                    // Stop is refused while navigating, and also while the car screen is started
                    // or resumed; it only proceeds in the paused, stopped or destroyed states.
                    final boolean navigating = mIsNavigating;
                    if (navigating) {
                        Log.i(TAG, "Car app is currently navigating - ignoring the stop command!");
                    } else {
                        final boolean inactive = mState == STATE_PAUSED
                                || mState == STATE_STOPPED
                                || mState == STATE_DESTROYED;
                        if (inactive) {
                            Log.i(TAG, "Car app is not active - stopping it...");
                            finishCarApp();
                        } else {
                            Log.i(TAG, "Car app active on screen - ignoring the stop command!");
                        }
                    }
                } else {
                    // Any other intent carrying KeepaliveButtonCallback passes that string to
                    // native; an intent with none of these extras is ignored.
                    final String state = intent.getStringExtra("KeepaliveButtonCallback");
                    if (state != null) {
                        synchronized (mNativeMutex) {
                            if (mNativeRunning) {
                                carNativePhoneNotificationButtonClicked(state);
                            }
                        }
                    }
                }
            } else {
                // A first start must carry GoodIntent set to true; otherwise non-debuggable builds
                // stop the service, and debuggable builds still reject a bare network-state
                // command, since there is nothing to recheck before native runs.
                if (intent != null && !intent.getBooleanExtra("GoodIntent", false)) {
                    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != ApplicationInfo.FLAG_DEBUGGABLE) {
                        Log.w(TAG, "Got intent wrong to start the service. Stopping...");
                        stopSelf();
                        return START_MODE;
                    }
                    if (intent.getBooleanExtra(NetworkStateReceiver.COMMAND, false)) {
                        Log.w(TAG, "[Connection] Got ShouldCheckNetworkState while not running.");
                        return START_MODE;
                    }
                    Log.w(TAG, "ACCEPTING EXTERNAL INTENT TO RUN THE SERVICE (DEBUGGABLE MODE)");
                }
                // A null intent skips the checks and starts native directly.
                if (!mNativeThreadWorking)
                    startNative();
            }
        } catch (Throwable e) {
            Log.e(TAG, "onStartCommand exception: ", e);
        }
        return START_MODE;
    }

    /**
     * Only logs, with a RuntimeException attached to record the stack; the service takes no other
     * action on a foreground timeout.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        final String message = "Unexpected onTimeout, startId=" + startId + ", fgsType=" + fgsType;
        Log.e(TAG, message, new RuntimeException(message));
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: entering...");

        // Ask the native part to exit.
        callCarAbort();

        // Wait for a while for the carMain() thread to finish.
        if (mNativeThreadWorking) {
            Log.i(TAG, "onDestroy: native thread still working.");
            // At most 50 waits of 100 ms, about 5 s; abort is sent again after each sleep, in case
            // native reported itself running only after the first request.
            final int maxWaitAttempts = 50;
            final int sleepIntervalMs = 100;
            try {
                int attempt = 1;
                while (attempt <= maxWaitAttempts && mNativeThreadWorking) {
                    Log.i(TAG, "onDestroy: sleeping #" + attempt);
                    Thread.sleep(sleepIntervalMs);
                    attempt++;
                    callCarAbort();
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException while wating for the carMain() thread to finish: ", e);
            }
            if (mNativeThreadWorking) {
                Log.e(TAG, "onDestroy: timed out waiting for the native thread to finish.");
            } else {
                Log.i(TAG, "onDestroy: native thread finished, good boy.");
            }
        } else {
            Log.i(TAG, "onDestroy: native thread is not working.");
        }

        // super.onDestroy is kept in its own try so that a failure there cannot skip the process
        // exit below.
        try {
            Log.i(TAG, "onDestroy: calling super...");
            super.onDestroy();
        } catch (Throwable ex) {
            Log.e(TAG, "onDestroy: exception in calling super: ", ex);
        }
        Log.i(TAG, "onDestroy: stopping VM...");
        // Ends the process, so all static state and the native library are dropped; a new service
        // always starts from fresh statics and a fresh load.
        System.exit(0);
        Log.i(TAG, "onDestroy: exiting.");
    }

    /**
     * Sends carAbort only if native reports running; if the native call throws, the process exits
     * at once, since there is no other way left to stop it.
     */
    private void callCarAbort() {
        Log.i(TAG, "callCarAbort: entering...");
        synchronized (mNativeMutex) {
            if (mNativeRunning) {
                Log.i(TAG, "callCarAbort: native still working, notifying it to exit....");
                try {
                    carAbort();
                } catch (Throwable ex) {
                    Log.e(TAG, "callCarAbort: exception when calling native carAbort(): ", ex);
                    System.exit(0);
                }
            } else {
                Log.i(TAG, "callCarAbort: native app not run or have finished.");
            }
        }
    }

    /**
     * Runs on the main thread; prefers the car service's own finish path and only falls back to
     * stopSelf when none is attached, exiting the process with status 1 if either throws.
     */
    public void finishCarApp() {
        runOnMainThread(() -> {
            try {
                Log.i(TAG, "finishCarApp");
                if (mCarService != null) {
                    mCarService.finishCarApp();
                } else {
                    Log.e(TAG, "Can't finish properly without car service, trying to do stopSelf!");
                    stopSelf();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "finishCarApp exception: ", ex);
                System.exit(1);
            }
        });
    }

    /**
     * Asks for coarse, fine and background location together under request code 1.
     */
    public void requestLocationPermissions() {
        final List<String> permissions = new ArrayList<>(3);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        requestPermissions(permissions.toArray(new String[0]), 1);
    }

    /**
     * The native side hears only about granted permissions, joined with semicolons, e.g. both
     * location grants become
     * "android.permission.ACCESS_COARSE_LOCATION;android.permission.ACCESS_FINE_LOCATION"; a
     * result with nothing granted is not reported.
     */
    public void requestPermissions(@NonNull String[] permissions, int requestCode) {
        try {
            Permissions.request(getApplicationContext(), permissions, requestCode,
                    (code, granted) -> {
                        if (granted.length > 0)
                            carPermissionsGranted(code, TextUtils.join(";", granted));
                    });
        } catch (Throwable e) {
            Log.e(TAG, "requestPermissions exception: ", e);
        }
    }

    /**
     * Read by callers on any thread; mState is volatile, so the latest lifecycle value is seen.
     */
    public int getState() {
        return mState;
    }
    public boolean getIsNavigating() {
        return mIsNavigating;
    }

    // Asks the native application to exit.
    private static native void carAbort();

    // Runs the native application; returns when it finishes.
    private static native int carMain(Service service, Context context);

    private static native void carNativeCarContextChanged();

    private static native void carNativeStateChanged();

    /**
     * These lifecycle callbacks map car screen events onto the STATE_ constants; repeating a state
     * is a no-op.
     */
    public void carServiceStarted() {
        setState(STATE_STARTED);
    }

    public void carServicePaused() {
        setState(STATE_PAUSED);
    }

    public void carServiceResumed() {
        setState(STATE_RESUMED);
    }

    public void carServiceStopped() {
        setState(STATE_STOPPED);
    }

    public void carServiceDestroyed() {
        setState(STATE_DESTROYED);
    }

    private void setState(int state) {
        // Native is told only about real transitions, e.g. two paused reports in a row notify it
        // once; the new state is stored even when native is not running, and native can read it
        // later through getState.
        if (mState != state) {
            mState = state;

            try {
                synchronized (mNativeMutex) {
                    if (mNativeRunning) {
                        carNativeStateChanged();
                    }
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Call to carNativeStateChanged failed: ", ex);
            }
        }
    }

    private static native void carNativeSetSurface(boolean surfaceAvailable, int width, int height, float dpi);

    private static native void carNativeSetVisibleArea(int x, int y, int width, int height);

    private static native void carNativeSetStableArea(int x, int y, int width, int height);

    private static native void carNativeSetDarkMode(boolean darkMode);
    private static native void carEnableAutoDrive();

    private static native void carClicked(String _cid, String _uid, String _body);

    private static native void carItemsVisible(String _cid, int _first, int _last);

    private static native void carNativeScroll(float dx, float dy);
    private static native void carNativeFling(float velocityX, float velocityY);
    private static native void carNativeScale(float focusX, float focusY, float scale);

    private static native void carNativeSetIntent(String uri);

    private static native void carPermissionsGranted(int requestCode, String permissions);

    private static native void carShouldCheckNetworkState();

    private static native void carNativePhoneNotificationButtonClicked(String callback);

    private static native void carNativeConfigurationChanged();

    /**
     * A null renderer is wrapped too, which makes a later draw log that the renderer is gone
     * instead of that it was never set.
     */
    public void setSurfaceRenderer(@Nullable SurfaceRenderer r) {
        synchronized (mSurfaceRendererMutex) {
            Log.i(TAG, "setSurfaceRenderer");
            mSurfaceRenderer = new WeakReference<>(r);
        }
    }

    /**
     * Called with the next frame and its buffer index; the frame becomes the single pending one,
     * and the main thread draws whatever is pending when the posted runnable runs.
     */
    public void drawSurface(@NonNull Bitmap bitmap, int index) {
        try {
            synchronized (mSurfaceRendererMutex) {
                // A warning is logged when the same bitmap or index is scheduled again before the
                // previous one was drawn.
                if (mBitmapToDraw == bitmap || mBitmapIndex == index) {
                    Log.w(TAG, "Buffer reused: " + mBitmapToDraw + ", #" + index);
                }
                mBitmapToDraw = bitmap;
                mBitmapIndex = index;
            }

            // A null bitmap still replaces the pending one, so any earlier undrawn frame is
            // dropped and nothing is posted.
            if (bitmap == null) {
                Log.w(TAG, "drawSurface: bitmap is null!");
                return;
            }

            // Calls that arrive quickly merge: after frames 0 and 1 both arrive before the main
            // thread runs, the first runnable draws frame 1 and resets the index to -1, and the
            // second finds nothing pending and returns.
            runOnMainThread(() -> {
                try {
                    synchronized (mSurfaceRendererMutex) {
                        if (mBitmapToDraw == null) return;
                        if (mSurfaceRenderer != null) {
                            SurfaceRenderer r = mSurfaceRenderer.get();
                            if (r != null) {
                                r.drawSurface(mBitmapToDraw);
                                // Clearing after drawing is what makes getScheduledBitmapIndex
                                // report -1 again, meaning no buffer is still queued.
                                mBitmapToDraw = null;
                                mBitmapIndex = -1;
                            } else {
                                Log.i(TAG, "drawSurface runnable: renderer is gone!");
                            }
                        } else {
                            Log.i(TAG, "drawSurface runnable: renderer was not set for  " + this.toString());
                        }
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "drawSurface runnable exception: " + ex);
                }
            });
        } catch (Throwable ex) {
            Log.e(TAG, "drawSurface exception: " + ex);
        }
    }

    /**
     * Returns the index of the frame still waiting for the main thread, or -1 when none is
     * pending, taken under the same mutex as drawSurface.
     */
    public int getScheduledBitmapIndex() {
        synchronized (mSurfaceRendererMutex) {
            return mBitmapIndex;
        }
    }

    /**
     * Attaches a new car session: fetches its NavigationManager, registers the stop and auto-drive
     * callbacks, pushes dark mode, and then tells native about the change.
     */
    public void setCarContext(CarContext carContext, CarService carService) {
        Log.i(TAG, "setCarContext " + carContext);
        try {
            // The same context passed twice is ignored, so the callback is not registered a second
            // time.
            if (mCarContext == carContext) {
                Log.w(TAG, "setCarContext: this car context is already set!");
                return;
            }

            mCarContext = carContext;
            mNavigationManager = (NavigationManager) mCarContext.getCarService(NavigationManager.class);
            // [Connection] Set callback
            mNavigationManager.setNavigationManagerCallback(new NavigationManagerCallback() {
                @Override
                public void onStopNavigation() {
                    navigationStoppedByOtherApp();
                }

                @Override
                public void onAutoDriveEnabled() {
                    enableAutoDrive();
                }
            });
            mCarService = carService;
            setDarkMode(carContext.isDarkMode());
            // mIsNavigating outlives the old context, so a navigation that is already running is
            // announced again to the new manager.
            if (getIsNavigating()) {
                mNavigationManager.navigationStarted();
            }

            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeCarContextChanged();
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setCarContext exception: ", ex);
        }
    }

    /**
     * Drops the session references; afterwards the main-thread helpers log and return instead of
     * acting.
     */
    @SuppressWarnings("unused")
    public void clearCarContext() {
        Log.i(TAG, "clearCarContext");
        mCarContext = null;
        mNavigationManager = null;
        mCarService = null;
    }

    /**
     * The static flag updates even while native is stopped; setNativeRunning sends it once native
     * starts, and repeated equal values do nothing.
     */
    public void setDarkMode(boolean isDarkMode) {
        try {
            if (mDarkMode == isDarkMode) return;
            mDarkMode = isDarkMode;

            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeSetDarkMode(mDarkMode);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setDarkMode exception: ", ex);
        }
    }

    /**
     * Called from the NavigationManager callback; the flag is kept even if native is not running,
     * so autoDriveEnabled still reports it, but the native call is made only while running.
     */
    private void enableAutoDrive() {
        try {
            synchronized (mNativeMutex) {
                Log.i(TAG, "enableAutoDrive");
                mEnableAutoDrive = true;
                if (mNativeRunning) {
                    carEnableAutoDrive();
                } else {
                    Log.w(TAG, "enableAutoDrive: native part is not running!");
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "enableAutoDrie exception: ", ex);
        }
    }

    private static native void carNavigationStoppedByOtherApp();

    /**
     * Reaches native only when a navigation is in progress and the car screen is not destroyed;
     * mIsNavigating itself is not changed here.
     */
    private void navigationStoppedByOtherApp() {
        try {
            synchronized (mNativeMutex) {
                Log.i(TAG, "navigationStoppedByOtherApp");
                if (!mIsNavigating) {
                    Log.w(TAG, "navigationStoppedByOtherApp called when not navigating!");
                    return;
                }
                if (mState == STATE_DESTROYED) {
                    Log.w(TAG, "navigationStoppedByOtherApp called when car service is about to be destroyed!");
                    return;
                }
                if (mNativeRunning) {
                    carNavigationStoppedByOtherApp();
                } else {
                    Log.w(TAG, "navigationStoppedByOtherApp: native part is not running!");
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "navigationStoppedByOtherApp exception: ", ex);
        }
    }

    /**
     * Forwarded only while native is running; nothing is cached for later.
     */
    public void configurationChanged() {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeConfigurationChanged();
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "configuationChanged exception: ", ex);
        }
    }

    /**
     * Either delivers the intent's data string now or keeps the intent until native starts; only
     * the last intent received before start is kept.
     */
    public void setIntent(Intent intent) {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    mStartIntent = null;
                    carNativeSetIntent(intent.getDataString());
                } else {
                    mStartIntent = intent;
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setIntent exception: ", ex);
        }
    }

    /**
     * Called with the native side's running state; when it turns true, all cached inputs are
     * replayed so native starts from the current screen setup.
     */
    public void setNativeRunning(boolean isRunning) {
        synchronized (mNativeMutex) {
            mNativeRunning = isRunning;
            if (mNativeRunning) {
                try {
                    // Replay order is dark mode, visible area, stable area, surface, then any
                    // pending intent; if one call throws, the rest are skipped but the flag stays
                    // set.
                    carNativeSetDarkMode(mDarkMode);

                    if (mVisibleArea != null) {
                        carNativeSetVisibleArea(mVisibleArea.left,
                                mVisibleArea.top,
                                (int)mVisibleArea.width(),
                                (int)mVisibleArea.height());
                    }

                    if (mStableArea != null) {
                        carNativeSetStableArea(mStableArea.left,
                                mStableArea.top,
                                (int)mStableArea.width(),
                                (int)mStableArea.height());
                    }

                    // The int dpi widens to the float parameter.
                    carNativeSetSurface(mSurfaceAvailable, mWidth, mHeight, mDpi);
                    // The pending intent is cleared only after being delivered.
                    if (mStartIntent != null) {
                        carNativeSetIntent(mStartIntent.getDataString());
                        mStartIntent = null;
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "setNativeRunning exception: ", ex);
                }
            }
        }
    }

    /**
     * Native is updated only when the area really changes, compared by Rect.equals on its four
     * edges.
     */
    public void setVisibleArea(@NonNull Rect area) {
        try {
            // A null area clears the cached one but sends nothing to native.
            if (mVisibleArea == null && area == null) return;

            if (mVisibleArea != null && area != null && mVisibleArea.equals(area)) {
                return;
            }

            mVisibleArea = area;

            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    if (mVisibleArea != null) {
                        carNativeSetVisibleArea(mVisibleArea.left,
                                mVisibleArea.top,
                                (int) mVisibleArea.width(),
                                (int) mVisibleArea.height());
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setVisibleArea exception: ", ex);
        }
    }

    /**
     * Same change check as setVisibleArea, with logs explaining each skipped case.
     */
    public void setStableArea(@NonNull Rect area) {
        try {
            if (mStableArea == null && area == null) {
                Log.i(TAG, "Stable area: null to null - ignored");
                return;
            }

            if (mStableArea != null && area != null && mStableArea.equals(area)) {
                Log.i(TAG, "Stable area: this area is already set");
                return;
            }

            // Stored before the mutex is taken; if native is not running yet, setNativeRunning
            // sends this value later.
            mStableArea = area;

            synchronized (mNativeMutex) {
                if (mNativeRunning && mStableArea != null) {
                    Log.i(TAG, "Stable area: setting new stable area in native");
                    carNativeSetStableArea(mStableArea.left,
                            mStableArea.top,
                            (int) mStableArea.width(),
                            (int) mStableArea.height());
                } else {
                    Log.i(TAG, "Stable area: not set, native running: " + mNativeRunning + ", area not null: " + (mStableArea != null));
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setStableArea exception: ", ex);
        }
    }

    /**
     * Gestures are dropped, not cached, while native is not running.
     */
    public void onFling(float velocityX, float velocityY) {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeFling(velocityX, velocityY);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onFling exception: ", ex);
        }
    }

    public void onScroll(float dx, float dy) {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeScroll(dx, dy);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onScroll exception: ", ex);
        }
    }

    public void onScale(float x, float y, float scale) {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeScale(x, y, scale);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onScale exception: ", ex);
        }
    }

    /**
     * Cached on every call, even with unchanged values, and forwarded each time native is running,
     * so native always has the latest size and density.
     */
    public void setSurface(boolean available, int width, int height, int dpi) {
        try {
            mSurfaceAvailable = available;
            mWidth = width;
            mHeight = height;
            mDpi = dpi;

            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    carNativeSetSurface(available, width, height, dpi);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "setSurface exception: ", ex);
        }
    }

    /**
     * Passes a click on item uid in the screen cid with its payload; clicks made while native is
     * stopped are logged and dropped.
     */
    public void clicked(String cid, String uid, String payload) {
        try {
            synchronized (mNativeMutex) {
                Log.i(TAG, "clicked " + cid + ", " + uid);
                if (mNativeRunning) {
                    carClicked(cid, uid, payload);
                } else {
                    Log.w(TAG, "clicked: native part is not running!");
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "clicked exception: ", ex);
        }
    }

    /**
     * Reports the range of visible list items, first to last, for the screen cid; dropped while
     * native is stopped.
     */
    public void itemsVisible(String cid, int first, int last) {
        try {
            synchronized (mNativeMutex) {
                Log.i(TAG, "itemsVisible " + cid + ", " + first + ", " + last);
                if (mNativeRunning) {
                    carItemsVisible(cid, first, last);
                } else {
                    Log.w(TAG, "itemsVisible: native part is not running!");
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "itemsVisible exception: ", ex);
        }
    }

    public void test() {
        Log.i(TAG, "test() called, LOL");
        testFunc();
    }

    private static native void carNativeTestFunc();

    /**
     * Calls native only while it is running; otherwise does nothing.
     */
    public void testFunc() {
        try {
            synchronized (mNativeMutex) {
                if (mNativeRunning) {
                    Log.i(TAG, "Call carNativeTestFunc()");
                    carNativeTestFunc();
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "testFunc exception: ", ex);
        }
    }

    /**
     * Starts native application on the background thread.
     */
    private void startNative() {
        try {
            // Repeat calls return at once while a native thread exists, so onBind and
            // onStartCommand can both call this safely.
            if (mNativeThreadWorking) {
                Log.e(TAG, "startNative: already running!");
                return;
            }

            // Set before anything can fail, so later intents are treated as commands from now on.
            mIsRunning = true;

            // Listen for connectivity changes on Android 7+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A receiver registered at runtime is used on Android 7+, where the connectivity
                // broadcast is not delivered to manifest-declared receivers; Android 13+ uses the
                // overload that takes an explicit export flag.
                try {
                    if (mAndroid7PlusNetworkReceiver == null) {
                        mAndroid7PlusNetworkReceiver = new NetworkStateReceiver();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getApplicationContext().registerReceiver(mAndroid7PlusNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
                    } else {
                        getApplicationContext().registerReceiver(mAndroid7PlusNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    }
                    Log.i(TAG, "CONNECTIVITY_ACTION receiver registered.");
                } catch (Throwable ex) {
                    Log.e(TAG, "Exception while registering CONNECTIVITY_ACTION receiver: ", ex);
                }
            }

            // Without the library there is nothing to run, so the service stops itself and the
            // working flag is never set.
            try {
                loadLibraries();
            } catch (Throwable ex) {
                Log.e(TAG, "Failed to load native libraries: " + ex);
                stopSelf();
                return;
            }

            // Set before the thread starts so that a racing call to startNative sees it at once.
            mNativeThreadWorking = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "Native thread: entering thread for " + NavigationService.this.toString());
                        try {
                            Log.i(TAG, "Native thread: running carMain...");
                            // Blocks this thread for the whole life of the native application.
                            carMain(NavigationService.this, getApplicationContext());
                            Log.i(TAG, "Native thread: carMain exited without exceptions.");
                        } catch (Throwable ex) {
                            Log.e(TAG, "Exception in call to carMain() from Java: ", ex);
                        }
                    } catch (Throwable ex) {
                        Log.e(TAG, "Exception in carMain() thread: ", ex);
                    }
                    // After carMain returns, the clean-up runs in order: clear the flag, drop
                    // foreground, tidy the update notification, then end the car app.
                    Log.i(TAG, "Native thread: removing working flag...");
                    mNativeThreadWorking = false;
                    try {
                        stopForeground(true);
                    } catch (Throwable ex) {
                        Log.e(TAG, "Native thread => stopForeground exception: ", ex);
                    }
                    UpdateNotification.cleanupHangingNotification(NavigationService.this.getApplicationContext());

                    // If native set a crash message, the car service shows it; finishing is not
                    // requested in that branch, while without a car service, or if it throws, a
                    // long toast is shown and the app is finished.
                    final boolean hasCrashMessage = mCrashTitle != null && mCrashMessage != null;
                    if (hasCrashMessage) {
                        runOnMainThread(() -> {
                            try {
                                if (mCarService != null) {
                                    mCarService.crashMessage(mCrashTitle, mCrashMessage);
                                    return;
                                }
                            } catch (Throwable ex) {
                                Log.e(TAG, "crashMessage exception: ", ex);
                            }

                            toast(mCrashMessage, true);
                            finishCarApp();
                        });
                    } else {
                        // A normal exit always finishes the car app.
                        finishCarApp();
                    }
                }
            }).start();
        } catch (Throwable ex) {
            Log.e(TAG, "startNative exception: ", ex);
        }
    }

    /**
     * Local-only binder: gives callers in the same process the service object itself.
     */
    public class LocalBinder extends Binder {
        public NavigationService getService() {
            return NavigationService.this;
        }
    }

    @Nullable
    Context getCarContext() {
        return mCarContext;
    }
    /**
     * Stays true once auto drive is enabled; nothing in this class resets it.
     */
    public boolean autoDriveEnabled() { return mEnableAutoDrive; }

    // The following methods post their work to the main thread.

    @SuppressWarnings("unused")
    public void screenPush(String screen, String data, String params) {
        // The screen stack operations below are invoked by native code; each one posts to the main
        // thread and is dropped with a warning when no car service is attached.
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenPush: no car service!");
                    return;
                }
                mCarService.screenPush(screen, data, params);
            } catch (Throwable ex) {
                Log.e(TAG, "screenPush exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenInvalidate(String screen, String data, String params) {
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenInvalidate: no car service!");
                    return;
                }
                mCarService.screenInvalidate(screen, data, params);
            } catch (Throwable ex) {
                Log.e(TAG, "screenInvalidate exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenPopToAndPush(String pop_to, String screen, String data, String params) {
        // Pop and push run in one runnable, so no other posted work can run between them.
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenPopToAndPush: no car service!");
                    return;
                }
                mCarService.screenPopTo(pop_to);
                mCarService.screenPush(screen, data, params);
            } catch (Throwable ex) {
                Log.e(TAG, "screenPopToAndPush exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenPopTo(String screen) {
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenPopTo: no car service!");
                    return;
                }
                mCarService.screenPopTo(screen);
            } catch (Throwable ex) {
                Log.e(TAG, "screenPopTo exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenPopToRoot(String screen) {
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenPopToRoot: no car service!");
                    return;
                }
                mCarService.screenPopToRoot(screen);
            } catch (Throwable ex) {
                Log.e(TAG, "screenPopToRoot exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenPop(String screen) {
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenPop: no car service!");
                    return;
                }
                mCarService.screenPop(screen);
            } catch (Throwable ex) {
                Log.e(TAG, "screenPop exception: ", ex);
            }
        });
    }

    @SuppressWarnings("unused")
    public void screenRemove(String screen) {
        runOnMainThread(() -> {
            try {
                if (mCarService == null) {
                    Log.w(TAG, "screenRemove: car service!");
                    return;
                }
                mCarService.screenRemove(screen);
            } catch (Throwable ex) {
                Log.e(TAG, "screenRemove exception: ", ex);
            }
        });
    }

    public void stopForeground() {
        runOnMainThread(() -> {
            try {
                // The boolean overload of Service is used here, not this method; notification 13
                // is also cancelled, the same id that startForeground posts.
                stopForeground(true);
                final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(13);
                }
            } catch (Throwable ex) {
                Log.e(TAG, "stopForeground exception: ", ex);
            }
        });
    }

    /**
     * Builds the foreground notification from the parameter map on the main thread and posts it as
     * notification 13.
     */
    public void startForeground(final Map<String, String> parameters) {
        runOnMainThread(() -> {
            try {
                if (parameters == null) {
                    Log.e(TAG, "startForeground: null parameters!");
                    return;
                }

                // Two intent suppliers are given: the first targets NotificationReceiver with the
                // run-car-application extra, the second is only the bare action.
                final CarNotificationCreator.Result result = CarNotificationCreator
                    .create(
                            getApplicationContext(),
                            parameters,
                            () -> {
                                final Intent intent = new Intent("ru.selranex.car.NOTIFICATION");
                                intent.setComponent(new ComponentName(getApplicationContext(), NotificationReceiver.class));
                                intent.putExtra("ru.selranex.car.NOTIFICATION.RUN_CAR_APPLICATION", true);
                                return intent;
                            },
                            () -> new Intent("ru.selranex.car.NOTIFICATION"));

                if (result == null) {
                    Log.e(TAG, "startForeground: null notification?!");
                    return;
                }

                // When the creator reports that the notification must be recreated, the old one is
                // removed and cancelled before the new one is posted.
                if (result.mNeedRecreate) {
                    Log.i(TAG, "Recreating notification...");
                    stopForeground(true);
                    final NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel(13);
                    }
                }

                // Calls the Service overload with id 13, not this method.
                startForeground(13, result.mNotification);
            } catch (Throwable ex) {
                Log.e(TAG, "startForeground exception: ", ex);
            }
        });
    }

    /**
     * Always posts, even when already on the main thread, so the work runs later and never inline;
     * returns false only when the handler or runnable is null or posting throws.
     */
    public boolean runOnMainThread(@NonNull Runnable runnable) {
        try {
            final Handler h = mMainLooperHandler;
            if (h == null) {
                Log.e(TAG, "runOnMainThread: main looper handle is null!");
                return false;
            }
            if (runnable == null) {
                Log.e(TAG, "runOnMainThread: runnable is null!");
                return false;
            }
            h.post(runnable);
            return true;
        } catch (Throwable ex) {
            Log.e(TAG, "runOnMainThread: exception: ", ex);
            return false;
        }
    }

    public void toast(String text, boolean lengthLong) {
        runOnMainThread(() -> showToast(text, lengthLong));
    }

    /**
     * Native screen alerts
     */
    public void showAlertOrToast(String json) {
        // The JSON is parsed on the main thread; with alerts supported it becomes a car alert,
        // otherwise only its ToastText is shown as a long toast, and bad JSON is only logged.
        runOnMainThread(() -> {
            try {
                final JSONObject object = new JSONObject(json);
                if (isAlertSupported()) {
                    showAlert(object);
                } else {
                    showToast(object.optString("ToastText"), true);
                }
            } catch (Throwable ex) {
                Log.e(TAG, "alertOrToast exception: " + ex);
            }
        });
    }

    /**
     * Passes 5 to the car service's level check; false when no car service is attached or the
     * check throws.
     */
    private boolean isAlertSupported() {
        try {
            if (mCarService == null) {
                Log.w(TAG, "Cannot get alert supporting info: no car service!");
                return false;
            }
            return mCarService.isLevelSupported(5);
        } catch (Throwable ex) {
            Log.e(TAG, "get alert supporting exception: " + ex);
        }
        return false;
    }

    private void showToast(String text, boolean lengthLong) {
        try {
            if (mCarContext == null) {
                Log.w(TAG, "Cannot display toast: no car context!");
                return;
            }
            // Without a car context the toast is skipped, not queued.
            final int length = lengthLong ? CarToast.LENGTH_LONG : CarToast.LENGTH_SHORT;
            CarToast.makeText(mCarContext, text, length).show();
        } catch (Throwable ex) {
            Log.e(TAG, "toast exception: " + ex);
        }
    }

    private void showAlert(JSONObject alertParams) {
        try {
            if (mCarContext == null) {
                Log.w(TAG, "Cannot display alert: no car context!");
                return;
            }

            // Missing fields fall back to defaults: marker "Alert", id 100, timer 15000 ms, empty
            // title and subtitle.
            final String _marker = alertParams.optString("Marker", "Alert");
            final int alertId = alertParams.optInt("AlertId", 100);
            final String title = alertParams.optString("Title");
            final String subtitle = alertParams.optString("Subtitle");

            // Accept button
            final JSONObject acceptParams = alertParams.optJSONObject("AcceptButton");
            // AcceptButton and CloseButton must both be objects; if one is missing, optJSONObject
            // gives null, the next call throws, and the catch logs it so no alert is shown.
            final String _acceptId = acceptParams.optString("Id");
            final String acceptButtonText = acceptParams.optString("Text");

            // Both buttons report back through the car service as a click on the marker with the
            // button's Id, e.g. {"Marker":"M","AcceptButton":{"Id":"ok"}} gives clicked("M", "ok",
            // null).
            final Action acceptAction = new Action.Builder()
                    .setTitle(acceptButtonText)
                    .setOnClickListener(() -> mCarService.clicked(_marker, _acceptId, null))
                    .setFlags(Action.FLAG_PRIMARY).setBackgroundColor(CarColor.GREEN)
                    .build();

            // Close button
            final JSONObject closeParams = alertParams.optJSONObject("CloseButton");
            final String _closeId = closeParams.optString("Id");
            final String closeButtonText = closeParams.optString("Text");
            // The alert duration comes from the close button's Timer value.
            final int timerMsec = closeParams.optInt("Timer", 15000);

            final Action closeAction = new Action.Builder()
                    .setTitle(closeButtonText)
                    .setOnClickListener(() -> mCarService.clicked(_marker, _closeId, null))
                    .setFlags(65539).build();

            final Alert alert = new Alert.Builder(alertId, new CarText.Builder(title).build(), timerMsec)
                    .setSubtitle(new CarText.Builder(subtitle).build())
                    .addAction(acceptAction)
                    .addAction(closeAction)
                    .setCallback(new AlertCallback() {
                        @Override
                        public void onCancel(int reason) {
                            Log.i(TAG, "Cancel alert " + alertId + " with reason: " + reason);
                            // Any cancel reason other than 2 is reported as a press of the close
                            // button, so the native side sees one outcome for the alert.
                            if (reason != 2) {
                                mCarService.clicked(_marker, _closeId, null);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            Log.i(TAG, "Dismiss alert " + alertId);
                        }
                    }).build();

            Log.i(TAG, "Show alert (" + alertId + ") for: " + alert.getDurationMillis() + "msec (" + timerMsec + ")");
            ((AppManager)mCarContext.getCarService(AppManager.class)).showAlert(alert);
        } catch (Throwable ex) {
            Log.e(TAG, "alert exception: " + ex);
        }
    }

    /**
     * Dismisses by id only when alerts are supported and a car context exists.
     */
    private void hideAlert(int alertId) {
        runOnMainThread(() -> {
            try {
                if (isAlertSupported()) {
                    if (mCarContext == null) {
                        Log.w(TAG, "Cannot hide alert: no car context!");
                        return;
                    }
                    ((AppManager)mCarContext.getCarService(AppManager.class)).dismissAlert(alertId);
                }
            } catch (Throwable ex) {
                Log.e(TAG, "alert exception: " + ex);
            }
        });
    }

    /**
     * Only stores the texts; they are used when the native thread exits, and both must be
     * non-null.
     */
    public void setCrashMessage(String title, String text) {
        Log.e(TAG, "setCrashMessage (" + (title == null ? "<null>" : title) + ", " + (text == null ? "<null>" : text)+ ")");
        mCrashTitle = title;
        mCrashMessage = text;
    }

    /**
     * The bundle's size entry of 1 is passed to the saver's load; the load runs before the save so
     * the string returned is the state present before this call.
     */
    public String getPrevAppState() {
        final Bundle bundle = new Bundle();
        bundle.putLong("NativeInstanceStateFileSize", 1L);
        final String prevState = mNativeSaver.loadNativeStateFromBundle(bundle);
        mNativeSaver.saveNativeStateToBundle(bundle, "", true);
        return prevState;
    }

    /**
     * Runs only with a navigation manager and while not navigating, so repeated calls announce the
     * start once; the manager is told first, then the flag is set and the car service notified.
     */
    public void startNavigation() {
        runOnMainThread(() -> {
            try {
                if (mNavigationManager != null && !mIsNavigating) {
                    Log.i(TAG, "startNavigation");
                    mNavigationManager.navigationStarted();
                    mIsNavigating = true;
                    mCarService.navigationStateChanged();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "startNavigation exception: ", ex);
            }
        });
    }

    /**
     * Mirror of startNavigation: acts only while navigating, so a second stop is ignored.
     */
    public void stopNavigation() {
        runOnMainThread(() -> {
            try {
                if (mNavigationManager != null && mIsNavigating) {
                    Log.i(TAG, "stopNavigation");
                    mNavigationManager.navigationEnded();
                    mIsNavigating = false;
                    mCarService.navigationStateChanged();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "stopNavigation exception: ", ex);
            }
        });
    }

    /**
     * Empty or null numbers are rejected before anything is posted; otherwise a tel: URI is built,
     * e.g. "123" becomes tel:123, and the dialer is opened through the car context.
     */
    public void callNumber(final String number) {
        if (number == null || number.isEmpty()) {
            Log.e(TAG, "callNumber: empty phone number!");
            return;
        }

        runOnMainThread(() -> {
            try {
                if (mCarContext == null) {
                    Log.e(TAG, "callNumber: car context is null!");
                    return;
                }

                Log.i(TAG, "callNumber: starting dialer");
                final Uri uri = Uri.parse("tel:" + number);
                final Intent dialerIntent = new Intent(Intent.ACTION_DIAL, uri);
                mCarContext.startCarApp(dialerIntent);
            } catch (Throwable ex) {
                Log.e(TAG, "callNumber exception: ", ex);
            }
        });
    }

    /**
     * Searches running processes for one named exactly packageName; 0 means not found, including
     * when the lookup throws.
     */
    private int getProcessId(String packageName) {
        try {
            final ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.equals(packageName)) {
                    return procInfo.pid;
                }
            }
        } catch (Throwable ex) {
            Log.w(TAG, "Failed to get process id for " + packageName + ". Exception: ", ex);
        }
        return 0;
    }

    // Kills the mobile app process and waits until it is gone.
    private boolean waitMobileAppTerminated() {
        // The process named after the package is the app's main process, which is not this
        // service's process if the service runs in a separate one.
        int processId;
        try {
            final String packageName = getApplicationContext().getPackageName();
            processId = getProcessId(packageName);
            // Nothing to kill counts as success.
            if (processId == 0) {
                return true;
            }
            Log.i(TAG, "Terminating " + packageName + " with pid: " + processId + ".");
            android.os.Process.killProcess(processId);
            try {
                // An initial 500 ms pause comes before polling; each loop step sleeps 125 ms and
                // then reads the pid again, stopping once it is 0 or after 16 attempts.
                Thread.sleep(MAIN_APP_WAIT_TERMINATION_TIME_MS);
                for (int attempt = 1; attempt <= MAIN_APP_WAIT_MAX_ATTEMPTS && processId != 0;
                        attempt++, processId = getProcessId(packageName)) {
                    Log.i(TAG, "Waiting for " + packageName + " to finish. Attempt " + attempt + " of "
                            + MAIN_APP_WAIT_MAX_ATTEMPTS + ".");
                    Thread.sleep(MAIN_APP_WAIT_SLEEP_INTERVAL_MS);
                }
            } catch (InterruptedException ex) {
                Log.w(TAG, "InterruptedException while waiting for the " + packageName + " to finish: ", ex);
            }
        } catch (Throwable ex) {
            Log.w(TAG, "Failed to wait for mobile app to finish. Exception: ", ex);
            return false;
        }
        // True only if the last lookup found no process; an interrupt returns whatever the last
        // lookup gave.
        return processId == 0;
    }

    /**
     * Trip updates go to ClusterDisplay only with a car context, a navigation manager and an
     * active navigation; otherwise they are logged and dropped.
     */
    public void updateTrip(String encodedTrip) {
        runOnMainThread(() -> {
            try {
                if (mCarContext == null) {
                    Log.w(TAG, "updateTrip: no car context!");
                    return;
                }

                if (mNavigationManager == null) {
                    Log.w(TAG, "updateTrip: no navigation manager!");
                    return;
                }

                if (!mIsNavigating) {
                    Log.w(TAG, "updateTrip: not in navigating mode, ignoring.");
                    return;
                }

                ClusterDisplay.updateTrip(mCarContext, mNavigationManager, encodedTrip);
            } catch (Throwable ex) {
                Log.e(TAG, "updateTrip exception: ", ex);
            }
        });
    }
}

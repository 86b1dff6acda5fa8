/*
 * Runs the car-app side of navigation: it creates the session, keeps a screen stack for the car
 * display in step with the host's ScreenManager, and relays user input to a bound
 * NavigationService. When screenPush, screenPop, screenPopTo, screenPopToRoot and screenRemove
 * change the stack, they apply the change to the host's ScreenManager first and then to mScreens,
 * so both stacks keep the same order. The car context arrives through carContextReady, which also
 * builds the TemplateFactory that createScreen needs, while the NavigationService arrives
 * asynchronously through the service connection. Both paths call setServicesCarContext, so
 * whichever finishes second hands the context to the service, and a NAVIGATE intent seen before
 * the service connects waits in mStartIntent.
 */
package ru.selranex.car;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarAppService;
import androidx.car.app.CarContext;
import androidx.car.app.HostInfo;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.hardware.CarHardwareManager;
import androidx.car.app.hardware.info.Model;
import androidx.car.app.validation.HostValidator;
import androidx.car.app.versioning.CarAppApiLevels;

import java.util.Stack;

import ru.selranex.car.templates.ActionListener;
import ru.selranex.car.templates.TemplateFactory;
import ru.selranex.logging.Log;

public final class CarService extends CarAppService implements ActionListener {
    private static final String TAG = "Grym/CarService";
    /**
     * Fallback for isLevelSupported when there is no context or the check throws: levels up to 4
     * are then treated as supported, and carContextReady logs it as the expected minimum.
     */
    private static final int MIN_API_LEVEL = 4;
    /**
     * Marker of the loading screen that onCreateScreen pushes; screenPush reuses that screen in
     * place instead of stacking a new one above it.
     */
    private static final String SPLASH_MARKER = "SplashScreen";

    @SuppressLint("StaticFieldLeak") // We keep the car context here, which is a context object
    private CarContext mCarContext = null;
    /**
     * Built in carContextReady; until then createScreen returns null.
     */
    private TemplateFactory mTemplateFactory = null;
    /**
     * Set in onServiceConnected and cleared on disconnect and in stopCarApplication; clicked and
     * itemsVisible only log and drop their event while it is null.
     */
    private NavigationService mNavigationService = null;
    /**
     * Set through setNavigationCarSurface; it receives the service on connect and null on
     * disconnect.
     */
    private SurfaceRenderer mNavigationCarSurface = null;
    /**
     * Mirror of the host screen stack: get(0) is the root and peek() is the screen shown, so
     * positions from findScreen line up with the host's order.
     */
    private Stack<GenericScreen> mScreens = new Stack<>();
    /**
     * NAVIGATE intent waiting for the service to connect; onServiceConnected delivers it once and
     * clears it.
     */
    private Intent mStartIntent = null;

    /// Returns the screen currently shown.
    private GenericScreen activeScreen() {
        return mScreens.isEmpty() ? null : mScreens.peek();
    }

    /// Creates a screen of a given type and a given tag.
    private GenericScreen createScreen(@Nullable String paneTemplate,
                                       @NonNull String marker,
                                       @Nullable String paneModel) {
        // Returns null when there is no session context or no TemplateFactory yet, and the factory
        // exists only after carContextReady has run.
        CarContext carContext = getCarContext();
        if (carContext == null) {
            Log.e(TAG, "[CarContext] The context is empty in createScreen!");
            return null;
        }

        if (mTemplateFactory == null) {
            Log.e(TAG, "[CarContext] Template factory is null!");
            return null;
        }

        // A context that is not fully ready only produces a warning; the screen is still built
        // with it.
        if (!isCarContextReady()) {
            Log.w(TAG, "[CarContext] Creating screen when car context is not fully ready");
        }

        return new GenericScreen(carContext, mTemplateFactory,
                paneTemplate, marker, paneModel, this);
    }

    /// Finds a screen with a given marker in the stack. Returns its position in the stack or -1 if
    /// none was found.
    private int findScreen(@NonNull String marker) throws Throwable {
        // Scans from the bottom, so repeated markers resolve to the lowest position: for markers
        // [A, B, A], findScreen("A") returns 0.
        for (int pos = 0; pos < mScreens.size(); pos++) {
            if (mScreens.get(pos).getMarker().equals(marker)) return pos;
        }

        return -1;
    }

    public void bindToNavigationService() {
        Log.i(TAG, "bindToNavigationService");
        try {
            // BIND_AUTO_CREATE creates the service if needed; the result comes later through
            // mNavigationServiceConnection, not from this call, and the package is pinned to this
            // app.
            Intent startNavIntent = new Intent(this, NavigationService.class);
            startNavIntent.putExtra("GoodIntent", true);
            startNavIntent.setPackage(CarService.this.getPackageName());
            bindService(startNavIntent, mNavigationServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to bind nav service: ", t);
        }
    }

    /**
     * Receives the bound NavigationService, wires it to the car context, the pending intent and
     * the surface, and undoes that wiring on disconnect.
     */
    private final ServiceConnection mNavigationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            Log.i(TAG, String.format("In onServiceConnected() component: %s", component));
            // The cast expects the in-process LocalBinder that NavigationService returns from
            // binding.
            NavigationService.LocalBinder localBinder = (NavigationService.LocalBinder) binder;
            mNavigationService = localBinder.getService();
            // Hands over the context now if carContextReady already ran; if not, carContextReady
            // makes this call itself later.
            setServicesCarContext();

            // Delivered once and then cleared so a later reconnect does not replay the same
            // intent.
            if (mStartIntent != null) {
                mNavigationService.setIntent(mStartIntent);
                mStartIntent = null;
            }

            mNavigationCarSurface.setService(mNavigationService);

            try {
                // Wrapped on its own so a failure here is only logged and does not undo the wiring
                // done above.
                mNavigationService.carServiceStarted();
            } catch (Throwable t) {
                Log.e(TAG, "ServiceConnection: error calling carServiceStarted: ", t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            Log.i(TAG, String.format("In onServiceDisconnected() component:%s", component));
            // The service's context and the surface's link are cleared before the reference is
            // dropped.
            mNavigationService.clearCarContext();
            mNavigationCarSurface.setService(null);
            mNavigationService = null;
        }
    };

    /// Shows a crash screen with the given message.
    public void crashMessage(@NonNull String message, @NonNull String navigationModeData) {
        Log.i(TAG, "crashMessage");
        try {
            // The crash screen goes onto the host ScreenManager only, not into mScreens, so marker
            // lookups never find it.
            Screen crashScreen = new CrashScreen(getCarContext(), mTemplateFactory,
                    message, navigationModeData);

            ScreenManager screenManager = crashScreen.getScreenManager();

            // Keep the stack from growing too deep by popping the active screen first.
            if (mScreens.size() >= 6) {
                screenPop(mScreens.peek().getMarker());
            }

            screenManager.push(crashScreen);
        } catch (Throwable t) {
            // Any failure here, including one from screenPop, ends the app through
            // finishOnCriticalError.
            Log.e(TAG, "crashMessage (" + message +
                    ", " + navigationModeData + ") exception: ", t);
            finishOnCriticalError();
        }
    }

    @Override
    public void clicked(@NonNull String marker, @NonNull String action, @Nullable String payload) {
        try {
            Log.i(TAG, "clicked: " +
                    (marker == null ? "<null>" : "\"" + marker + "\"") + "/" +
                    (action == null ? "<null>" : "\"" + action + "\""));

            // A Back click lets the screen veto through handleBack; if it accepts, that screen and
            // every screen above it leave mScreens only, with no ScreenManager call here.
            if (action.equals("Back")) {
                int screenToRemovePos = findScreen(marker);
                if (screenToRemovePos < 0) {
                    Log.e(TAG, "Got back clicked for " + marker + " but it's not on the stack!");
                } else {
                    if (mScreens.get(screenToRemovePos).handleBack()) {
                        // Remove everything up and including this element from the stack
                        if (screenToRemovePos < mScreens.size() - 1) {
                            Log.e(TAG, "Got 'back' over multiple screens!");
                        }

                        int screenCountBeforePop = mScreens.size();
                        // Pops from the top until the count drops to the screen's position: with 4
                        // screens and the marker at 1, it pops 3 times and leaves positions 0
                        // only.
                        for (int pos = screenToRemovePos; pos < screenCountBeforePop; pos++) {
                            mScreens.pop();
                        }
                    }
                }
            }

            // Every action, Back included, is forwarded, even when handleBack declined or the
            // marker was not found.
            if (mNavigationService != null) {
                mNavigationService.clicked(marker, action, payload);
            } else {
                Log.w(TAG, "Nobody to receive the click: " + marker + ", " + action);
            }
        } catch (Throwable t) {
            Log.e(TAG, "clicked exception: ", t);
        }
    }

    public void carContextReady() {
        // A second call only logs; the context is then replaced by the current session's one.
        if (mCarContext != null) {
            Log.e(TAG, "[CarContext] carContextReady: the context is already set to " +
                    mCarContext.toString());
        }

        CarSession session = (CarSession) getCurrentSession();

        if (session == null) {
            Log.e(TAG, "[CarContext] CarSession can't be null in carContextReady!");
            return;
        }

        mCarContext = session.getCarContext();

        HostInfo host = mCarContext.getHostInfo();

        Log.i(TAG, "[CarContext][SysInfo] carContextReady: got context " +
                mCarContext.toString() + ", [API] level: " + mCarContext.getCarAppApiLevel() +
                ", library support: " +
                CarAppApiLevels.getOldest() + ".." + CarAppApiLevels.getLatest() +
                ", expected minimum: " + MIN_API_LEVEL +
                ", host: " + host.toString());

        // The factory is bound to this context and reports template actions back to this service
        // as ActionListener.
        mTemplateFactory = new TemplateFactory(mCarContext, this);

        // Gives the context to the service if it is already bound; otherwise onServiceConnected
        // does it later.
        setServicesCarContext();

        logCarInfo();
    }

    /**
     * Checks if a given API level is within the library's supported range and is supported
     * by the host connected through the given CarContext.
     *
     * @param level the API level to verify
     * @param carContext the car context with which the level will be checked
     * @return true if the level is supported; otherwise, false
     */
    public static boolean isLevelSupported(CarContext carContext, int level) {
        try {
            // The library range is checked before the host: a level above
            // CarAppApiLevels.getLatest() is refused even if the host would report it.
            if (level < CarAppApiLevels.getOldest() || level > CarAppApiLevels.getLatest()) {
                Log.w(TAG, "[CarContext][API] isLevelSupported(" + level + "): the request is " +
                        "out of the library support range: " +
                        CarAppApiLevels.getOldest() + ".." + CarAppApiLevels.getLatest());
                return false;
            }

            if (carContext == null) {
                Log.e(TAG, "[CarContext][API] isLevelSupported(" + level +
                        ") called with null CarContext!");
                // Without a context the answer rests on MIN_API_LEVEL alone: level 3 gives true,
                // level 5 gives false.
                return level <= MIN_API_LEVEL;
            } else {
                // With a context the host decides: a host at level 5 supports requests for 3, 4
                // and 5.
                return carContext.getCarAppApiLevel() >= level;
            }
        } catch (Throwable t) {
            Log.e(TAG, "[CarContext][API] isLevelSupported(" + level +
                    ") exception: ", t);
            // Same fallback as the null context case, so a throwing check still permits levels up
            // to 4.
            return level <= MIN_API_LEVEL;
        }
    }

    /**
     * Same as isLevelSupported() but with the local context.
     *
     * @param level the API level to verify.
     * @return true if the level is supported; otherwise, false.
     */
    public boolean isLevelSupported(int level) {
        return isLevelSupported(getCarContext(), level);
    }

    public void finishCarApp() {
        Log.i(TAG, "finishCarApp");
        try {
            CarSession session = (CarSession) getCurrentSession();
            // The session gets a chance to prepare before the app is finished.
            if (session != null) session.beforeAppFinishing();

            if (mCarContext == null) {
                Log.w(TAG, "finishCarApp: no car context - have to kill process!");
                // System.exit does not return, so stopCarApplication below is reached only on the
                // finishCarApp path.
                System.exit(0);
            } else mCarContext.finishCarApp();

            // Unbinds from and stops the NavigationService once the car app is finishing.
            stopCarApplication();
        } catch (Throwable t) {
            Log.e(TAG, "finishCarApp exception: ", t);
        }
    }


    @Override
    public void finishOnCriticalError() {
        Log.e(TAG, "finishOnCriticalError");

        // Uses getCarContext rather than the field so it can finish even before carContextReady
        // cached the context.
        CarContext carContext = getCarContext();
        if (carContext != null) {
            carContext.finishCarApp();
        } else {
            Log.e(TAG, "finishOnCriticalError: no current context, simply shut down the process :(");
            System.exit(0);
        }
    }

    public void handleOnBackPressed() {
        Log.i(TAG, "handleOnBackPressed");
        try {
            // The root screen is never popped by Back, so at least two screens must be on the
            // stack.
            if (mScreens.size() < 2) {
                Log.i(TAG, "handleOnBackPressed: ignoring back press because there's less than 2 screens!");
                return;
            }

            // The host pops only when the screen accepts the back press; mScreens is not changed
            // in this method.
            if (mScreens.peek().handleBack()) {
                Log.i(TAG, "handleOnBackPressed @ " + mScreens.peek().getMarker());
                mScreens.peek().getScreenManager().pop();
            } else {
                Log.i(TAG, "handleOnBackPressed ignored @ " + mScreens.peek().getMarker());
            }

            // clicked finds the popped screen still on top of mScreens, removes it there if
            // handleBack accepts again, and forwards the Back to the navigation service.
            clicked(mScreens.peek().getMarker(), "Back", null);
        } catch (Throwable t) {
            Log.e(TAG, "handleOnBackPressed exception: ", t);
        }
    }

    public boolean isCarContextReady() {
        CarSession session = (CarSession) getCurrentSession();
        if (session == null) {
            Log.w(TAG, "[CarContext] isCarContextReady: no session!");
            return false;
        }

        // The session tracks readiness; without a session the answer is false.
        return session.isCarContextReady();
    }

    @Override
    public void itemsVisible(@NonNull String marker, int startIndex, int numItems) {
        try {
            Log.v(TAG, "itemsVisible " +
                    (marker == null ? "<null>" : "\"" + marker + "\"") + " " +
                    startIndex + "-" + numItems);

            // Visibility ranges are only forwarded; with no bound service they are dropped.
            if (mNavigationService != null) {
                mNavigationService.itemsVisible(marker, startIndex, numItems);
            } else {
                Log.w(TAG, "Nobody to receive itemsVisible: " + marker);
            }
        } catch (Throwable t) {
            Log.e(TAG, "itemsVisible exception: ", t);
        }
    }

    /**
     * Only logs; no state changes on a navigation state change.
     */
    public void navigationStateChanged() {
        Log.i(TAG, "navigationStateChanged");
    }

    public void screenInvalidate(@NonNull String paneTemplate, @NonNull String marker, @NonNull String paneModel)
            throws Throwable {
        Log.i(TAG, "screenInvalidate " + paneTemplate + "." + marker);
        // Only the first matching screen from the bottom is refreshed when markers repeat.
        for (GenericScreen screen : mScreens) {
            if (screen.getMarker().equals(marker)) {
                screen.invalidate(paneTemplate, paneModel);
                break;
            }
        }
    }

    public void screenPop(@NonNull String marker) throws Throwable {
        Log.i(TAG, "screenPop " + marker);

        // The pop is refused for an empty stack, a lone root screen, or a marker that is not on
        // top.
        if (mScreens.isEmpty()) {
            Log.e(TAG, "screenPop: empty stack!");
            return;
        }

        if (mScreens.size() == 1) {
            Log.e(TAG, "screenPop: cannot pop last screen!");
            return;
        }

        if (!mScreens.peek().getMarker().equals(marker)) {
            Log.e(TAG, "screenPop: " + marker + " is not the active screen!");
            return;
        }

        // The host pops before the mirror so both stacks stay the same height.
        mScreens.peek().getScreenManager().pop();
        mScreens.pop();
    }

    public void screenPopTo(@NonNull String marker) throws Throwable {
        Log.i(TAG,"screenPopTo " + marker);
        if (mScreens.isEmpty()) {
            Log.e(TAG, "screenPopTo: empty stack!");
            return;
        }

        // With one screen there is nothing to pop; a differing marker is only logged.
        if (mScreens.size() == 1) {
            String activeMarker = mScreens.peek().getMarker();
            if (!activeMarker.equals(marker)) {
                Log.e(TAG, "screenPopTo: on the last screen and it has different marker: " +
                        activeMarker);
            }

            return;
        }

        int screenPos = findScreen(marker);
        if (screenPos < 0) {
            Log.e(TAG, "screenPopTo: " + marker + " not found!");
            return;
        }

        // The host pops to the marker, then the mirror drops everything above it: with 5 screens
        // and the marker at 2, positions 4 and 3 are popped.
        mScreens.peek().getScreenManager().popTo(marker);

        // Remove everything above that element from the stack
        int screenCountBeforePop = mScreens.size();
        for (int pos = screenPos + 1; pos < screenCountBeforePop; pos++) {
            mScreens.pop();
        }
    }

    public void screenPopToRoot(@NonNull String rootMarker) throws Throwable {
        Log.i(TAG, "screenPopToRoot");
        if (mScreens.isEmpty()) {
            Log.e(TAG, "screenPopToRoot: empty stack!");
            return;
        }

        // The marker must be present and must match the bottom screen, or nothing is popped.
        if (rootMarker == null || rootMarker.isEmpty()) {
            Log.e(TAG, "screenPopToRoot: rootMarker not present!");
            return;
        }

        if (!rootMarker.equals(mScreens.get(0).getMarker())) {
            Log.e(TAG, "screenPopToRoot: root screen's marker is not " + rootMarker);
            return;
        }

        // The host pops to its root, then the mirror is cut down to the single bottom entry.
        mScreens.peek().getScreenManager().popToRoot();

        while (mScreens.size() > 1) mScreens.pop();
    }

    public void screenPush(@NonNull String paneTemplate,
                           @NonNull String marker,
                           @NonNull String paneModel) throws Throwable {
        Log.i(TAG, "screenPush " + paneTemplate + "." + marker);

        // A push before onCreateScreen has created the splash screen is refused.
        if (mScreens.isEmpty()) {
            Log.e(TAG, "screenPush: empty stack!");
            return;
        }

        // The first real pane replaces the splash in place: it is renamed and redrawn, so the
        // stack stays at one screen and the root keeps its ScreenManager entry.
        if (mScreens.peek().getMarker().equals(SPLASH_MARKER)) {
            mScreens.peek().setMarker(marker);
            mScreens.peek().invalidate(paneTemplate, paneModel);
        } else {
            // The new screen is pushed through the current top's ScreenManager and then onto the
            // mirror.
            GenericScreen newScreen = createScreen(paneTemplate, marker, paneModel);
            mScreens.peek().getScreenManager().push(newScreen);
            mScreens.push(newScreen);
        }
    }

    public void screenRemove(@NonNull String marker) throws Throwable {
        Log.i(TAG, "screenRemove " + marker);
        if (mScreens.isEmpty()) {
            Log.e(TAG, "screenRemove: empty stack!");
            return;
        }

        if (mScreens.size() == 1) {
            Log.e(TAG, "screenRemove: cannot remove last screen!");
            return;
        }

        int screenToRemovePos = findScreen(marker);
        if (screenToRemovePos < 0) {
            Log.e(TAG, "screenRemove " + marker + " not found!");
            return;
        }

        // The host removes the screen by object, the mirror by position, so any screen but a lone
        // root can go, including the top.
        mScreens.peek().getScreenManager().remove(mScreens.get(screenToRemovePos));
        mScreens.remove(screenToRemovePos);
    }

    public CarContext getCarContext() {
        // The cached context wins; otherwise the session's context is returned, even when not
        // fully ready.
        if (mCarContext != null) return mCarContext;

        CarSession session = (CarSession) getCurrentSession();
        if (session == null) {
            Log.e(TAG, "[CarContext] getCarContext without session!");
            return null;
        }

        if (!session.isCarContextReady()) {
            Log.w(TAG, "[CarContext] getCarContext when the context is not fully ready!");
        }

        return session.getCarContext();
    }

    @Override
    @NonNull
    public HostValidator createHostValidator() {
        Log.i(TAG, "createHostValidator");

        // Any host only for a debuggable build; otherwise only the hosts the library knows and trusts.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @Override
    public Session onCreateSession() {
        Log.i(TAG, "onCreateSession");
        // Each session is tied to this service so it can report carContextReady and back presses.
        return new CarSession(this);
    }

    public Screen onCreateScreen(Intent intent) {
        try {
            Log.i(TAG, "onCreateScreen");
            // Only NAVIGATE intents are taken; they go straight to the bound service or wait in
            // mStartIntent.
            if (intent != null &&
                    "androidx.car.app.action.NAVIGATE".equals(intent.getAction())) {
                if (getNavigationService() != null) {
                    mStartIntent = null;
                    getNavigationService().setIntent(intent);
                } else {
                    mStartIntent = intent;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "onCreateScreen intent exception: ", t);
        }
        // The splash screen is created only for an empty stack, so later calls return whatever
        // screen is on top.
        if (mScreens.isEmpty()) {
            mScreens.push(createScreen("PlaceListNavigation", SPLASH_MARKER,
                    "{ \"IsLoading\": true }"));
        }

        return mScreens.peek();
    }

    public void setNavigationCarSurface(SurfaceRenderer renderer) {
        Log.i(TAG, "setNavigationCarSurface");
        mNavigationCarSurface = renderer;
    }

    public NavigationService getNavigationService() {
        return mNavigationService;
    }

    public void setStartIntent(Intent intent) {
        Log.i(TAG, "setStartIntent");
        mStartIntent = intent;
    }

    private void logCarInfo() {
        try {
            // Reading car hardware info needs API level 3, so lower hosts skip the log.
            if (!isLevelSupported(3)) return;

            CarHardwareManager carHardwareManager =
                    (CarHardwareManager) mCarContext.getCarService("hardware");

            if (carHardwareManager == null) {
                Log.e(TAG, "logCarInfo: null hardware manager");
                return;
            }

            // The executor runs the callback directly on whatever thread the library delivers the
            // result on.
            carHardwareManager.getCarInfo().fetchModel(runnable -> runnable.run(), (Model carInfo) -> {
                if (carInfo != null)
                    Log.i(TAG, "[SysInfo] Car: " + carInfo.getManufacturer() +
                            " \"" + carInfo.getName() + "\", " + carInfo.getYear());
            });
        } catch (Throwable t) {
            Log.e(TAG, "logCarInfo exception: ", t);
        }
    }

    private void setServicesCarContext() {
        // Both the service and the cached context must exist; the caller that completes the pair
        // does the handover.
        if (mNavigationService == null || mCarContext == null) {
            Log.i(TAG, "[CarContext] setServicesCarContext: not ready yet, skipping...");
            return;
        }

        Log.i(TAG, "[CarContext] setServicesCarContext: setting");
        mNavigationService.setCarContext(mCarContext, this);
    }

    public void stopCarApplication()  {
        Log.i(TAG, "stopCarApplication");
        try {
            // Unbinding and stopping sit in separate try blocks so a failed unbind does not
            // prevent the stop.
            unbindService(mNavigationServiceConnection);
            mNavigationService = null;
        } catch (Throwable t) {
            Log.e(TAG, "Failed to unbind service: ", t);
        }

        try {
            Intent startNavIntent = new Intent(this, NavigationService.class);
            startNavIntent.setPackage(CarService.this.getPackageName());
            stopService(startNavIntent);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to stop service: ", t);
        }
    }
}

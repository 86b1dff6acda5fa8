/*
 * Connects the car host's session lifecycle to CarService and the NavigationService it binds. The
 * constructor registers a lifecycle observer, hands a new SurfaceRenderer to CarService and sends
 * back presses to CarService. Each observer callback passes its lifecycle stage on to the
 * NavigationService when one is available. onCreate also starts that service, onStart asks
 * CarService to bind it, and onDestroy finishes by stopping the car application. Configuration
 * changes and NAVIGATE intents are forwarded too. When no service is available yet, the intent is
 * parked on CarService instead.
 */
package ru.selranex.car;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import ru.selranex.logging.Log;

public final class CarSession extends Session {
    private static final String TAG = "Grym/CarSession";
    private final CarService mCarService;
    private boolean mIsDarkMode = false;
    /**
     * Guards carContextReady so CarService is notified once, even though both the posted runnable
     * and onCreate may call it.
     */
    private boolean mCarContextReady = false;

    CarSession(CarService carService) {
        this.mCarService = carService;

        final Lifecycle lifecycle = getLifecycle();
        // mLifecycleObserver is a field initializer, so it is already assigned when the
        // constructor body runs.
        lifecycle.addObserver(mLifecycleObserver);

        // The lifecycle is already created: report the context as ready from the main thread.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            // Deferred to the main looper so the notification runs after construction finishes; if
            // onCreate also fires, the flag in carContextReady suppresses the second notification.
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "[CarContext] The context was ready in CarSession constructor...");
                carContextReady();
            });
        }

        // Creates a SurfaceRenderer and initializes it with Session lifecycle.
        carService.setNavigationCarSurface(new SurfaceRenderer(getCarContext(), lifecycle));

        // Forward back presses to the car service.
        getCarContext().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                mCarService.handleOnBackPressed();
            }
        });
    }

    /**
     * The first call sets mCarContextReady and notifies CarService; every later call does nothing.
     */
    private void carContextReady() {
        if (!mCarContextReady) {
            Log.i(TAG, "[CarContext] carContextReady: notifying the service");
            mCarContextReady = true;
            mCarService.carContextReady();
        }
    }

    private Context getContext() {
        return mCarService.getApplicationContext();
    }

    /**
     * Each callback gets the service through CarService, and that lookup may return null. Null
     * skips the forward, and anything thrown is logged instead of escaping into the host's
     * lifecycle dispatch.
     */
    private final LifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "[CarContext] LifecycleObserver.onCreate");
            // Covers the case where the lifecycle had not reached CREATED when the constructor
            // ran.
            CarSession.this.carContextReady();
            try {
                Intent serviceIntent = new Intent(mCarService, NavigationService.class);
                serviceIntent.putExtra("GoodIntent", true);
                // setPackage keeps the explicit service intent within this app's package.
                serviceIntent.setPackage(getContext().getPackageName());
                getContext().startService(serviceIntent);
            } catch (Throwable ex) {
                Log.e(TAG, "Failed to start nav service: ", ex);
            }
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "LifecycleObserver.onStart");
            // The service is looked up right after binding is requested, so it may still be null
            // here, and carServiceStarted is then skipped.
            mCarService.bindToNavigationService();
            try {
                NavigationService service = getNavigationService();
                if (service != null) {
                    service.carServiceStarted();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error calling carServiceStarted: ", ex);
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "LifecycleObserver.onResume");
            try {
                NavigationService service = getNavigationService();
                if (service != null) {
                    service.carServiceResumed();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error calling carServiceResumed: ", ex);
            }
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "LifecycleObserver.onPause");
            try {
                NavigationService service = getNavigationService();
                if (service != null) {
                    service.carServicePaused();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error calling carServicePaused: ", ex);
            }
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "LifecycleObserver.onStop");
            try {
                NavigationService service = getNavigationService();
                if (service != null) {
                    service.carServiceStopped();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error calling carServiceStopped: ", ex);
            }
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            Log.i(TAG, "LifecycleObserver.onDestroy");
            try {
                NavigationService service = getNavigationService();
                if (service != null) {
                    service.carServiceDestroyed();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error calling carServiceDestroyed: ", ex);
            }
            // Outside the try, so the car application is stopped even when the service lookup or
            // its callback fails.
            mCarService.stopCarApplication();
        }
    };

    /**
     * Detaching the observer means later lifecycle events, including onDestroy's
     * stopCarApplication, no longer reach CarService or the service.
     */
    public void beforeAppFinishing() {
        Log.i(TAG, "beforeAppFinishing");
        try {
            getLifecycle().removeObserver(mLifecycleObserver);
        } catch (Throwable ex) {
            Log.e(TAG, "beforeAppFinishing exception: ", ex);
        }
    }

    public NavigationService getNavigationService() {
        return mCarService.getNavigationService();
    }

    public boolean isCarContextReady() {
        return mCarContextReady;
    }

    @Override
    public void onCarConfigurationChanged(Configuration newConfiguration) {
        try {
            // Dark mode is read from the car context, not from newConfiguration, and is cached in
            // mIsDarkMode whether or not a service is present.
            final boolean darkModeInCar = getCarContext().isDarkMode();
            Log.i(TAG, String.format("Configuration changed: dark: %b", darkModeInCar));
            mIsDarkMode = darkModeInCar;

            NavigationService service = getNavigationService();
            if (service != null) {
                service.configurationChanged();
                service.setDarkMode(mIsDarkMode);
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onCarConfigurationChanged exception: ", ex);
        }
    }

    @Override
    public Screen onCreateScreen(Intent intent) {
        return mCarService.onCreateScreen(intent);
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        try {
            Log.i(TAG, "onNewIntent " + intent);
            // Only the NAVIGATE action is handled; other intents are logged and dropped.
            if ("androidx.car.app.action.NAVIGATE".equals(intent.getAction())) {
                NavigationService service = getNavigationService();
                if (service != null) {
                    // With a service, any pending start intent is cleared and the new intent goes
                    // straight to the service; without one, it is stored on CarService in its
                    // place.
                    mCarService.setStartIntent(null);
                    service.setIntent(intent);
                } else {
                    mCarService.setStartIntent(intent);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onNewIntent exception: ", ex);
        }
    }
}

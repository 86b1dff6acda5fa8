/*
 * Connects native code to an in-app web screen: native code builds this object with a pointer, and
 * openCanvas adds a SmartAppFragment over the hosting activity's content. The fragment's back
 * button, its sign-in action and the activity's outside-click events all come back here. Each
 * close path removes the fragment, unregisters the outside-click handler, pops the back stack and
 * clears fragment_, then reports the close through otelloSmartAppClosed with the stored pointer.
 * Until openCanvas has set fragment_, closeOtelloSmartApp only logs and tryBackHandle returns
 * false.
 */
package ru.selranex.otellosmartapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.OutsideClickHandler;
import ru.selranex.logging.Log;

public class OtelloSmartAppManager extends WebViewClient implements OutsideClickHandler, SmartAppFragment.CloseOtelloHandler, SmartAppFragment.SignInHandler {
    private static final String TAG = "Grym/OtelloSmartAppManager/";
    private static final String FRAGMENT_TAG = "OTELLO_SMART_APP_FRAGMENT";
    /**
     * Handle passed back unchanged to both native callbacks.
     */
    private volatile long native_ptr_ = 0;
    private GrymMobileActivity activity_;
    private SmartAppFragment fragment_;
    private static final String PAYLOAD = "payload";
    private static final String STATUS = "status";
    private String initialData_;

    public OtelloSmartAppManager(long ptr) {
        this.native_ptr_ = ptr;
        // The activity comes from native code; when it is null, openCanvas and the close paths
        // only log.
        activity_ = (GrymMobileActivity) getActivity();
    }

    private void closeOtelloSmartApp() {
        if (activity_ == null || fragment_ == null) {
            Log.e(TAG, "closeOtelloSmartApp: There is no fragment or activity!");
            return;
        }
        activity_.removeFragment(fragment_);
        activity_.unregisterOutsideClickHandler(this);
        // Undoes the back stack entry added in openCanvas; fragment_ is then cleared so later
        // calls see no open app.
        activity_.getSupportFragmentManager().popBackStack();
        fragment_ = null;
    }

    private boolean tryBackHandle() {
        if (activity_ == null || fragment_ == null) {
            Log.e(TAG, "tryBackHandle: There is no fragment or activity!");
            return false;
        }
        // The fragment's WebView must be used on the UI thread, so the check runs in a FutureTask
        // posted there and get() blocks this thread until it has the answer. When this already
        // runs on the UI thread, runOnUiThread executes the task at once, so get() does not wait.
        Callable<Boolean> callable = new Callable<Boolean>() {
            @NonNull
            @Override
            public Boolean call() throws Exception {
                return fragment_.backPressed();
            }
        };

        FutureTask<Boolean> handleBack = new FutureTask<>(callable);

        activity_.runOnUiThread(handleBack);
        try {
            boolean handled = handleBack.get();
            if (handled) {
                return true;
            }
            // The page has no history left, so the back press closes the whole smart app and still
            // counts as handled.
            closeOtelloSmartApp();
            otelloSmartAppClosed(native_ptr_);
            return true;
        } catch (ExecutionException exc) {
            Log.e(TAG, exc.toString());
        } catch (InterruptedException exc) {
            Log.e(TAG, exc.toString());
        }
        // Reached only when the task threw or the wait was interrupted.
        return false;
    }

    public void openCanvas(String url, String initialData) {
        if (activity_ == null) {
            Log.e(TAG, "openCanvas: There is no activity!");
            return;
        }
        // The fragment work is posted to the UI thread, so openCanvas returns before the fragment
        // exists.
        initialData_ = initialData;
        activity_.runOnUiThread(
                () -> {
                    try {
                        FragmentManager fragmentManager = activity_.getSupportFragmentManager();
                        Fragment oldFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
                        // A second open while a fragment with this tag exists is ignored, which
                        // keeps a single smart app on screen.
                        if (oldFragment != null) {
                            Log.e(TAG, "Fragment already exist!");
                            return;
                        }
                        // Held weakly so the fragment does not keep this object alive; the
                        // fragment casts it to CloseOtelloHandler and SignInHandler, both
                        // implemented here.
                        final WeakReference<OutsideClickHandler> otelloBridge = new WeakReference<>(this);
                        fragment_ = new SmartAppFragment(otelloBridge);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("url", url);
                        bundle.putSerializable("initialData", initialData);
                        fragment_.setArguments(bundle);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(android.R.id.content, fragment_, FRAGMENT_TAG);
                        // This entry is popped again in closeOtelloSmartApp.
                        transaction.addToBackStack(FRAGMENT_TAG);
                        transaction.commit();
                        activity_.registerOutsideClickHandler(this);
                        activity_.addFragment(fragment_);
                    } catch (Throwable exc) {
                        Log.e(TAG, "exception: ", exc);
                    }
                });
    }

    @Override
    public boolean handleOutsideClick(boolean isBack) {
        return this.tryBackHandle();
    }

    @Override
    public void handleCloseOtello() {
        closeOtelloSmartApp();
        otelloSmartAppClosed(native_ptr_);
    }

    @Override
    public void handleSignIn(String language) {
        // The app is closed and its closing reported before the log-in request, which carries the
        // language the page sent.
        closeOtelloSmartApp();
        otelloSmartAppClosed(native_ptr_);
        otelloLogInRequested(native_ptr_, language);
    }

    public native void otelloSmartAppClosed(long ptr);

    public native void otelloLogInRequested(long ptr, String language);

    public native Activity getActivity();
}

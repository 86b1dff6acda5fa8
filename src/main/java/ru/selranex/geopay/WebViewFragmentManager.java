/*
 * Connects native code to a bottom-sheet web view fragment. Native code creates the manager with a
 * pointer, and the constructor fetches the activity once through native getActivity. openUrl shows
 * the fragment on the UI thread, or reuses the one already shown. The fragment's retry, close,
 * shown and error signals are passed back to native code as calls carrying native_ptr_.
 */
package ru.selranex.geopay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.OutsideClickHandler;
import ru.selranex.logging.Log;

public class WebViewFragmentManager extends WebViewClient implements OutsideClickHandler, WebViewBottomSheetDialogFragment.SignalsHandler {

    private static final String TAG = "Grym/GeopayFragmentManager/";
    /**
     * Handle passed to every native callback; cppDestroyed leaves it unchanged.
     */
    private volatile long native_ptr_ = 0;
    private static final String FRAGMENT_TAG = "GEOPAY_WEB_VIEW_FRAGMENT";

    private GrymMobileActivity activity_;

    private WebViewBottomSheetDialogFragment fragment_;

    public WebViewFragmentManager(long native_ptr) {
        this.native_ptr_ = native_ptr;
        // Read only once here; if it is null, every later openUrl logs an error and returns. The
        // cast fails if the native activity is not a GrymMobileActivity.
        activity_ = (GrymMobileActivity) getActivity();
    }

    public void cppDestroyed() {
    }

    public native Activity getActivity();

    public void openUrl(String url) {
        if (activity_ == null) {
            Log.e(TAG, "openUrl: There is no activity!");
            return;
        }

        // Fragment manager calls must run on the UI thread, so the whole lookup-or-show step is
        // posted there.
        activity_.runOnUiThread(() -> {
            try {
                FragmentManager fm = activity_.getSupportFragmentManager();
                // The lookup is by tag, but the existing fragment is reached through the fragment_
                // field.
                if (fm.findFragmentByTag(FRAGMENT_TAG) != null) {
                    Log.e(TAG, "Fragment already exist! Opening new url in it.");
                    fragment_.openUrl(url);
                    return;
                }

                // Turns off sensor-driven rotation before the sheet is shown.
                activity_.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                // Gives the fragment only a weak reference to this manager as its signals handler.
                fragment_ = WebViewBottomSheetDialogFragment.newInstance(new WeakReference<>(this), url);
                fragment_.show(fm, FRAGMENT_TAG);
            } catch (Throwable t) {
                Log.e(TAG, "exception: ", t);
            }
        });
    }

    @Override
    public void handleRetry() {
        webViewFragmentRetry(native_ptr_);
    }

    @Override
    public void handleClose() {
        // The fragment is dismissed before native code is told it closed.
        closeWebViewFragment();
        webViewFragmentClosed(native_ptr_);
    }

    @Override
    public void handleShown() {
        webViewFragmentShown(native_ptr_);
    }

    @Override
    public void handleError() {
        webViewFragmentError(native_ptr_);
    }

    /**
     * Dismisses the fragment, pops the back stack and clears fragment_, so the next openUrl builds
     * a new fragment.
     */
    private void closeWebViewFragment() {
        if (activity_ != null && fragment_ != null) {
            fragment_.dismiss();
            activity_.getSupportFragmentManager().popBackStack();
            fragment_ = null;
        } else {
            Log.e(TAG,"closeWebViewFragment: There is no fragment or activity!");
        }
    }

    public native void webViewFragmentError(long ptr);

    public native void webViewFragmentRetry(long ptr);

    public native void webViewFragmentShown(long ptr);

    public native void webViewFragmentClosed(long ptr);

    @Override
    public boolean handleOutsideClick(final boolean isTouched) { return true; }
}

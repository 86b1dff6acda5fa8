/*
 * Links native code, identified by the pointer given to the constructor, with a parking payment
 * page shown in a ParkingPaymentWebView dialog fragment. Native code calls openPaymentForm, which
 * shows the fragment on the UI thread or reuses one already registered under FRAGMENT_TAG. The
 * fragment reports events through the EventsHandler methods, and each one forwards to the matching
 * native method with the stored pointer. Close and success dismiss the fragment before native code
 * is notified.
 */
package ru.selranex.parking;

import android.app.Activity;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.OutsideClickHandler;
import ru.selranex.logging.Log;

public class ParkingPaymentFragmentManager extends WebViewClient implements OutsideClickHandler,
                                                                            ParkingPaymentWebView.EventsHandler
{

    private static final String TAG = "Grym/ParkingPaymentFragmentManager/";
    private static final String FRAGMENT_TAG = "PARKING_PAYMENT_WEB_VIEW_FRAGMENT";

    /**
     * volatile so callbacks running on the UI thread see the value set in the constructor.
     */
    private volatile long native_ptr_ = 0;
    private GrymMobileActivity activity_;
    private ParkingPaymentWebView fragment_;

    public ParkingPaymentFragmentManager(long nativePtr)
    {
        native_ptr_ = nativePtr;
        // getActivity is native and may return null; both methods that use activity_ check it
        // first.
        activity_ = (GrymMobileActivity)getActivity();
    }

    /**
     * Dismisses the dialog, pops the back stack and clears fragment_, so a second call only logs
     * an error.
     */
    public void closeWebViewFragment()
    {
        if(activity_ != null && fragment_ != null) {
            fragment_.dismiss();
            activity_.getSupportFragmentManager().popBackStack();
            fragment_ = null;
        } else {
            Log.e(TAG, "closeWebViewFragment: There is no fragment or activity!");
        }
    }

    public native void shown(long nativePtr);

    @Override
    public void onShown()
    {
        shown(native_ptr_);
    }

    public native void closed(long nativePtr);

    @Override
    public void onClose()
    {
        closeWebViewFragment();
        closed(native_ptr_);
    }

    public native void error(long nativePtr);

    @Override
    public void onError()
    {
        // Unlike close and success, an error leaves the fragment open.
        error(native_ptr_);
    }

    public native void success(long nativePtr);

    @Override
    public void onSuccess()
    {
        closeWebViewFragment();
        success(native_ptr_);
    }

    @Override
    public boolean handleOutsideClick(boolean isClosing){
        // Returns true whatever isClosing is.
        return true;
    }

    native public Activity getActivity();

    public void openPaymentForm(final String pageUrl,
                                final String linkToSuccess,
                                final String linkToFail,
                                final String linkFromCrossButton,
                                final String userAgent)
    {
        if(activity_ == null) {
            Log.e(TAG, "openPaymentForm: There is no activity!");
            return;
        }

        // Fragment transactions belong on the main thread, hence runOnUiThread; exceptions inside
        // are only logged.
        activity_.runOnUiThread(()->{
           try {
               FragmentManager fragmentManager = activity_.getSupportFragmentManager();
               Fragment oldFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

               // The check uses the manager's tag, not fragment_. A fragment restored without this
               // object is taken into fragment_ here.
               if(oldFragment != null) {
                   Log.e(TAG, "Fragment already exist! Opening with new paymentUrl.");
                   fragment_ = (ParkingPaymentWebView)oldFragment;
                   fragment_.openPaymentForm(pageUrl,
                           linkToSuccess,
                           linkToFail,
                           linkFromCrossButton,
                           userAgent);
                   return;
               }

               // A weak reference means the fragment does not keep this manager alive.
               WeakReference<WebViewClient> eventsHandlerRef = new WeakReference<>(this);
               fragment_ = new ParkingPaymentWebView(
                       eventsHandlerRef,
                       pageUrl,
                       linkToSuccess,
                       linkToFail,
                       linkFromCrossButton,
                       userAgent
               );

               fragment_.show(fragmentManager, FRAGMENT_TAG);
           }
           catch(Throwable ex){
               Log.e("Grym/ParkingPaymentFragmentManager/", "exception: ", ex);
           }
        });
    }

    public void cppDestroyed()
    {
    }
}

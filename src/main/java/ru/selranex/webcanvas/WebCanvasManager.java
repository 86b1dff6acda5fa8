/*
 * Connects a native object, identified by native_ptr_, to a mini-app page shown in
 * MiniAppsFragment. openCanvas adds the fragment over the activity content and registers this
 * object as an outside-click handler. When the page loads, onPageFinished calls the page's init
 * with the initial data, and the page then calls emit through the Bridge interface with JSON
 * messages carrying a type and an optional payload. handleEvent sends those messages to native
 * callbacks, URL opening, reload or closing. Closing goes through closeWebCanvas plus a
 * webCanvasClosed call to native, and updateData pushes new data into the page.
 */
package ru.selranex.webcanvas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.OutsideClickHandler;
import ru.selranex.logging.Log;

public class WebCanvasManager extends WebViewClient implements OutsideClickHandler {
    private static final String TAG = "Grym/WebCanvasManager/";
    private static final String PAYLOAD = "payload";
    private static final String FRAGMENT_TAG = "WEB_CANVAS_FRAGMENT";
    /**
     * Handle passed to every native call. It is volatile because emit, which reads it, is invoked
     * on the WebView's JavaScript bridge thread.
     */
    private volatile long native_ptr_ = 0;
    /**
     * Non-null only between openCanvas and closeWebCanvas; closeWebCanvas, tryBackHandle and
     * updateData check it before acting.
     */
    private MiniAppsFragment fragment_;
    private GrymMobileActivity activity_;
    /**
     * Stored by openCanvas and read on every page finish, so a reload passes the same data to init
     * again.
     */
    private String initialData_;

    /**
     * The activity comes from the native getActivity and is cast to GrymMobileActivity; it stays
     * fixed for this object's lifetime.
     */
    public WebCanvasManager(long ptr) {
        native_ptr_ = ptr;
        activity_ = (GrymMobileActivity) getActivity();
    }

    /**
     * Static accessor used by the Callable in tryBackHandle.
     */
    static MiniAppsFragment getFragment(WebCanvasManager mWcm) {
        return mWcm.fragment_;
    }

    /**
     * Removes the fragment from the activity's own list, unregisters this handler and pops the
     * back-stack entry that openCanvas added. Clearing fragment_ turns later back presses and
     * updates into logged no-ops.
     */
    private void closeWebCanvas() {
        if (activity_ == null || fragment_ == null) {
            Log.e(TAG, "handleBackPressed: There is no fragment or activity!");
            return;
        }

        activity_.removeFragment(fragment_);
        activity_.unregisterOutsideClickHandler(this);
        activity_.getSupportFragmentManager().popBackStack();
        fragment_ = null;
    }

    /**
     * Returns true only for the types it acts on. requireLogin, storageSet, fatalError and
     * requirePhoneConfirm are recognized but return false, as unknown types do, without the
     * unknown-event log.
     */
    private boolean handleEvent(@NonNull String eventType, String payload) {
        Log.d(TAG, "handleEvent: " + eventType);
        switch (eventType) {
            case "closeApp":
                // The close is posted to the UI thread while native is notified at once, so native
                // can learn of the close before the fragment is removed.
                activity_.runOnUiThread(this::closeWebCanvas);
                webCanvasClosed(native_ptr_);
                return true;
            case "requireLogin":
                break;
            case "openUrl":
                openUrl(payload);
                return true;
            case "storageSet":
                break;
            case "sendBssAction":
                sendBssAction(native_ptr_, payload);
                return true;
            case "sendBssScreen":
                sendBssScreen(native_ptr_, payload);
                return true;
            case "sendBssView":
                sendBssView(native_ptr_, payload);
                return true;
            case "fatalError":
                break;
            case "requirePhoneConfirm":
                break;
            case "reload":
                activity_.runOnUiThread(() -> {
                    if (fragment_ != null) {
                        fragment_.reloadContent();
                    }
                });
                return true;
            default:
                Log.i(TAG, "Unknown event: " + eventType);
        }
        return false;
    }

    /**
     * Expects a payload such as {"url": "..."}. The intent is limited to this app's own package,
     * so only this app's activities can handle it. Bad JSON or a missing url is logged, and the
     * RuntimeException catch covers a failed startActivity, such as one with no matching activity.
     */
    private void openUrl(String payload) {
        if (activity_ == null) {
            Log.e(TAG, "openUrl: There is no activity!");
            return;
        }

        try {
            JSONObject json = new JSONObject(payload);
            String url = json.getString("url");
            activity_.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity_.getPackageName()));
        } catch (JSONException e) {
            Log.e(TAG, "JSONObject error " + e.toString());
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Runs backPressed on the UI thread and waits for its result. If the page consumed the press
     * it returns true; otherwise it closes the canvas, notifies native and still returns true.
     * False means there was no canvas or the wait failed. On the UI thread, runOnUiThread runs the
     * task immediately, so get does not block.
     */
    private boolean tryBackHandle() {
        if (activity_ == null || fragment_ == null) {
            Log.e(TAG, "handleBackPressed: There is no fragment or activity!");
            return false;
        }

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public @NonNull Boolean call() throws  Exception {
                return getFragment(WebCanvasManager.this).backPressed();
            }
        };

        FutureTask<Boolean> future = new FutureTask<>(callable);
        activity_.runOnUiThread(future);
        try {
            if (future.get()) {
                return true;
            }
            closeWebCanvas();
            webCanvasClosed(native_ptr_);
            return true;
        } catch (ExecutionException e) {
            Log.e(TAG, e.toString());
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    /**
     * Entry point the page reaches through the Bridge interface.
     * {"type":"openUrl","payload":{"url":"..."}} yields the type openUrl and the payload
     * reserialized as a JSON string. A missing payload leaves it empty, while bad JSON, a missing
     * type or a non-object payload returns false.
     */
    @JavascriptInterface
    public boolean emit(String data) {
        String payload = new String();
        String type;
        try {
            JSONObject json = new JSONObject(data);
            type = json.getString("type");
            if (json.has(PAYLOAD)) {
                payload = json.getJSONObject(PAYLOAD).toString();
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONObject error " + e.toString());
            return false;
        }
        return handleEvent(type, payload);
    }

    /**
     * Each outside click is handled as a back press; isPressed is not read.
     */
    @Override
    public boolean handleOutsideClick(boolean isPressed) {
        return tryBackHandle();
    }

    /**
     * Runs on every page finish, so a reload calls init again. The data is quoted as a JS string
     * literal, and null initial data becomes the text "null".
     */
    @Override
    public void onPageFinished(@NonNull WebView view, String url) {
        String eval = "window.init(" + JSONObject.quote(String.valueOf(initialData_)) + ")";
        eval = "init(" + JSONObject.quote(String.valueOf(initialData_)) + ")";
        view.evaluateJavascript(eval, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "init status: " + s);
            }
        });
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e(TAG, "onReceivedErrorFromWebView: " + error.getDescription());
        super.onReceivedError(view, request, error);
    }

    /**
     * Allows only one canvas at a time: if the manager already holds a fragment with FRAGMENT_TAG,
     * it logs and returns. The fragment gets a weak reference to this manager, which acts as its
     * WebViewClient and JavaScript interface.
     */
    public void openCanvas(String address, String initialData) {
        final Activity wcActivity = activity_;
        if (wcActivity == null) {
            Log.e(TAG, "openCanvas: There is no activity!");
            return;
        }

        initialData_ = initialData;
        wcActivity.runOnUiThread(() -> {
            try {
                GrymMobileActivity activity = (GrymMobileActivity)wcActivity;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
                if (fragment != null) {
                    Log.e(TAG, "Fragment already exist!");
                    return;
                }

                fragment_ = new MiniAppsFragment(new WeakReference(this));
                Bundle bundle = new Bundle();
                bundle.putSerializable("url", address);
                bundle.putSerializable("initialData", initialData);
                fragment_.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added over android.R.id.content and put on the back stack under the same tag;
                // closeWebCanvas later pops that entry.
                transaction.add(android.R.id.content, fragment_, FRAGMENT_TAG);
                transaction.addToBackStack(FRAGMENT_TAG);
                transaction.commit();
                activity.registerOutsideClickHandler(this);
                activity.addFragment(fragment_);
            } catch (Throwable th) {
                Log.e(TAG, "exception: ", th);
            }
        });
    }

    /**
     * Defers to the default, so the WebView loads each navigation itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Forwards the data to the fragment's handler call; the page handler's return value is only
     * logged.
     */
    public void updateData(String data) {
        if (activity_ == null || fragment_ == null) {
            Log.e(TAG, "updateData: There is no fragment or activity!");
            return;
        }

        fragment_.sendHandleEvent(data, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "sendHandleEvent result " + s);
            }
        });
    }

    /**
     * Implemented natively; the constructor uses it to obtain the activity.
     */
    public native Activity getActivity();

    /**
     * Called both from the closeApp event and from a back press the page did not consume.
     */
    public native void webCanvasClosed(long ptr);

    /**
     * These three forward the payload JSON string from emit to native, together with native_ptr_.
     */
    public native void sendBssAction(long ptr, String payload);

    public native void sendBssScreen(long ptr, String payload);

    public native void sendBssView(long ptr, String payload);
}

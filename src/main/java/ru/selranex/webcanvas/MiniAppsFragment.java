/*
 * Hosts a WebView that loads the URL from the fragment arguments and attaches a weakly held bridge
 * object both as the WebViewClient and as a JavaScript interface named Bridge. When the view is
 * created it sets the window's system bar colors and pads the layout for the status bar and
 * keyboard insets. onDestroyView sets the bar colors to other values. Callers drive it through
 * backPressed, reloadContent and sendHandleEvent, which passes data to the page's global handler
 * function on the UI thread.
 */
package ru.selranex.webcanvas;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

public class MiniAppsFragment extends Fragment {

    private static final String TAG = "Grym/MiniAppsFragment";
    /**
     * Raw WeakReference whose referent must be a WebViewClient, because onCreateView casts it to
     * one before also adding it as the JavaScript interface.
     */
    WeakReference bridgeWeak_;
    /**
     * Set only in onCreateView; backPressed, reloadContent and the sendHandleEvent lambda
     * dereference it, so they must not run before the view is created.
     */
    private WebView webView_;

    public MiniAppsFragment(WeakReference bridge) {
        bridgeWeak_ = bridge;
    }

    /**
     * True means the page history consumed the press; false means there is nothing to go back to,
     * so the caller can close the screen.
     */
    public boolean backPressed() {
        if (webView_.canGoBack()) {
            webView_.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.layout.fragment_mini_apps, container, false);
        webView_ = (WebView) rootView.findViewById(AppResources.id.miniAppsView);
        View webViewLayout = rootView.findViewById(AppResources.id.webViewLayout);

        // getArguments must not be null here, since bundle.getString("url") is called on it below.
        Bundle bundle = getArguments();
        webView_.setBackgroundColor(Color.TRANSPARENT);
        webView_.getSettings().setJavaScriptEnabled(true);
        webView_.getSettings().setDomStorageEnabled(true);
        webView_.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // If the bridge has been cleared, no client or interface is attached and the page loads
        // without it.
        if (bridgeWeak_.get() != null) {
            webView_.setWebViewClient((WebViewClient) bridgeWeak_.get());
            webView_.addJavascriptInterface(bridgeWeak_.get(), "Bridge");
        } else {
            Log.e(TAG, " There is no WebViewClient and JavascriptInterface");
        }
        // Sends page console output to the log; returning true marks each message as handled.
        webView_.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG + "/webView", consoleMessage.message());
                return true;
            }
        });
        webView_.loadUrl(bundle.getString("url"));
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT < 35) {
            window.setStatusBarColor(Color.parseColor("#b2b2b2"));
        }
        window.setNavigationBarColor(Color.BLACK);

        if (getActivity() != null && getActivity().getWindow() != null) {
            // Pad the layout so its content stays clear of the window insets
            ViewCompat.setOnApplyWindowInsetsListener(webViewLayout, (view, insets) -> {
                if (getContext() != null && webViewLayout != null) {
                    // Bottom padding is the bottom inset minus the value from insets.getStableInsetBottom(), clamped
                    // at zero so the padding never goes negative.
                    int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - insets.getStableInsetBottom();
                    // Top padding follows the stable top inset. Example for the bottom: an ime
                    // inset of 900 and a stable bottom of 48 give 852; with the keyboard hidden
                    // the ime inset is 0, so 0 − 48 becomes 0.
                    webViewLayout.setPadding(0, insets.getStableInsetTop(), 0, bottomPadding > 0 ? bottomPadding : 0);
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        } else {
            Log.e(TAG, " Cant setOnApplyWindowInsetsListener!");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The guard skips the window changes when the fragment no longer has an activity or
        // window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT < 35) {
                window.setStatusBarColor(Color.argb(51, 0, 0, 0));
            }
            window.setNavigationBarColor(Color.BLACK);
        }
        super.onDestroyView();
    }

    public void reloadContent() {
        webView_.reload();
    }

    /**
     * Can be called from any thread, because evaluation is posted to the UI thread; with no
     * activity it only logs. JSONObject.quote turns the data into a JS string literal, so a"b
     * becomes handler("a\"b"), and null data becomes the text "null" through String.valueOf.
     */
    public void sendHandleEvent(String data, ValueCallback<String> callback) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "sendHandleEvent: No activity!");
            return;
        }
        activity.runOnUiThread(() -> {
            String eval = "handler(" + JSONObject.quote(String.valueOf(data)) + ")";
            webView_.evaluateJavascript(eval, callback);
        });
    }

}

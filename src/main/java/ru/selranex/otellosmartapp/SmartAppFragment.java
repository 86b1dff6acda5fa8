/*
 * Shows a web page in a full-screen WebView over the activity, with a native nav bar and back
 * button, a progress overlay, and an error screen with a retry button. onCreateView sets things up
 * in order: WebView settings, the JavaScript bridge named nativeHandler, navigation and window
 * clients, a user agent built from the initialData argument, status-bar and inset handling, and
 * the theme. Only then does it load the url argument. Pages on the host otello.ru count as inner:
 * back navigation skips or leaves outer pages, and only inner load errors show the error screen.
 * onDestroyView restores the status-bar look changed at creation.
 */
package ru.selranex.otellosmartapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.R;
import ru.selranex.dgismobile.ThemeManager;
import ru.selranex.logging.Log;

public class SmartAppFragment extends Fragment implements WebBridge.ProgressbarHandler {
    private static final String TAG = "Grym/SmartAppFragment";
    private View errorContent_;
    private View progressContent_;
    private WebView webView_;
    private Button retryButton_;
    private Button backButton_;
    private View navBar_;
    private TextView navBarText_;
    /**
     * Set by onReceivedError between onPageStarted and onPageFinished, then read at finish to
     * choose between the error screen and the page.
     */
    private Boolean isError_ = false;
    ThemeManager themeManager_;
    WebBridge webBridge_;
    /**
     * Weak reference to the owner, cast at each use to CloseOtelloHandler or SignInHandler.
     */
    WeakReference nativeBridgeWeak_;
    private WindowInsetsControllerCompat windowInsetsControllerCompat_;
    /**
     * Status-bar icon appearance in effect before this fragment changed it, restored in
     * onDestroyView.
     */
    private boolean appearanceLightStatusBars_ = false;

    public interface CloseOtelloHandler {
        void handleCloseOtello();
    }

    public interface SignInHandler {
        void handleSignIn(String language);
    }

    /**
     * This name is what the page receives through the bridge as its theme.
     */
    private String getThemeName(boolean isNightTheme) {
        return isNightTheme ? "dark" : "light";
    }

    /**
     * Bridge that runs the base sign-in handling, then asks the owner to close the app and request
     * a log-in.
     */
    private class OtelloWebBridge extends WebBridge {
        public OtelloWebBridge(WebView webView, ProgressbarHandler progressbarHandler, String theme) {
            super(webView, progressbarHandler, theme);
        }

        @Override
        public void signIn(String language, String eventId) {
            super.signIn(language, eventId);
            ((SignInHandler) nativeBridgeWeak_.get()).handleSignIn(language);
        }
    }

    public SmartAppFragment(WeakReference nativeBridge) {
        nativeBridgeWeak_ = nativeBridge;
    }

    /**
     * Opens the URL in another app; the false result tells onCreateWindow that no new WebView
     * window was made.
     */
    private boolean handleExternalUrl(Uri url) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "handleExternalUrl: No activity!");
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        activity.startActivity(intent);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        GrymMobileActivity activity = (GrymMobileActivity) getActivity();
        if (activity != null && themeManager_ == null) {
            themeManager_ = activity.getThemeManager();
        }
        View view = inflater.inflate(R.layout.fragment_otello_smartapp, container, false);
        // Consumes every touch so taps do not reach views lying under this overlay in the activity
        // content.
        view.setOnTouchListener((v, event) -> true);
        errorContent_ = view.findViewById(R.id.smartAppErrorContent);
        progressContent_ = view.findViewById(R.id.smartAppProgressBar);
        webView_ = view.findViewById(R.id.smartAppWebView);

        navBar_ = view.findViewById(R.id.navBar);
        navBarText_ = view.findViewById(R.id.navBarText);

        retryButton_ = view.findViewById(R.id.retryBtn);
        retryButton_.setOnClickListener(
                v -> {
                    // Blanks the failed page before reloading it.
                    webView_.clearView();
                    webView_.reload();
                });

        backButton_ = view.findViewById(R.id.smartAppBackButton);

        // The back button is wired only when the owner can handle a close; otherwise tapping it
        // does nothing.
        if ((nativeBridgeWeak_.get() != null) && (nativeBridgeWeak_.get() instanceof CloseOtelloHandler)) {
            backButton_.setOnClickListener(v -> {
                // Count the outer pages at the end of the history; with none, the smart app is closed
                WebBackForwardList history = webView_.copyBackForwardList();
                int currentIndex = history.getCurrentIndex();
                int indexShift = 0;
                // Example: entries [inner 0, inner 1, outer 2, outer 3] at index 3 give indexShift
                // 2, and history.go(-2) lands on inner entry 1. At index 1 the first entry checked
                // is inner, so indexShift stays 0 and the app closes.
                while (currentIndex >= 0) {
                    Uri currentUrl = Uri.parse(history.getItemAtIndex(currentIndex).getUrl());
                    if (isInnerUrl(currentUrl)) {
                        break;
                    }
                    indexShift++;
                    currentIndex--;
                }
                if (indexShift == 0) {
                    ((CloseOtelloHandler) nativeBridgeWeak_.get()).handleCloseOtello();
                } else {
                    // Going through the page's own history lets several steps happen in one call.
                    webView_.evaluateJavascript(String.format("window.history.go(-%d)", indexShift), null);
                }
            });
        } else {
            Log.e(TAG, " There is no CloseOtelloHandler");
        }

        View mainLayout = view.findViewById(R.id.mainSmartAppLayout);
        Bundle bundle = getArguments();

        // The page and the bridge need scripts and DOM storage.
        webView_.getSettings().setJavaScriptEnabled(true);
        webView_.getSettings().setDomStorageEnabled(true);
        webView_.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The bridge is created only while the owner exists; without it the page has no
        // nativeHandler and updateTheme skips the bridge.
        if (nativeBridgeWeak_.get() != null) {
            // The starting theme comes from the theme manager, and is light when there is none.
            webBridge_ = new OtelloWebBridge(
                    webView_, this, getThemeName(themeManager_ != null ? themeManager_.isLastThemeNight() : false));
            webView_.addJavascriptInterface(webBridge_, "nativeHandler");
        } else {
            Log.e(TAG, " There is no WebViewClient and JavascriptInterface");
        }

        // With multiple windows on, window.open and target links go to onCreateWindow instead of
        // loading in place.
        webView_.getSettings().setSupportMultipleWindows(true);
        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "onReceivedErrorFromWebView: " + error.getDescription());
                // Only failures of otello.ru requests mark the page as failed, so a failing outer
                // resource does not hide it.
                if (isInnerUrl(request.getUrl())) {
                    isError_ = true;
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset at every start, so a successful reload after retry clears the error
                // screen.
                isError_ = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                errorContent_.setVisibility(isError_ ? View.VISIBLE : View.GONE);
                webView_.setVisibility(isError_ ? View.GONE : View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.e(TAG, "shouldOverrideUrlLoading: No activity!");
                    return super.shouldOverrideUrlLoading(view, request);
                }
                Uri url = request.getUrl();
                String scheme = url.getScheme().toLowerCase();
                Log.i(TAG, "shouldOverrideUrlLoading url: " + url);
                // Schemes other than http and https, such as tel: or mailto:, go to the system;
                // returning true stops the WebView from loading them, even when no app can open
                // them.
                if (!scheme.equals("https") && !scheme.equals("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "shouldOverrideUrlLoading: No activity to handle url: " + url);
                    }
                    return true;
                }
                // http and https fall through to the default, which loads them in this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView_.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(
                    WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The hit-test extra is the URL of the tapped link; when it is null, returning
                // false means no window is opened.
                String extra = view.getHitTestResult().getExtra();
                if (extra == null) {
                    return false;
                }
                Uri extraData = Uri.parse(extra);
                return handleExternalUrl(extraData);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Log.d(TAG + "/webView", message.message());
                // Returning true marks the message as handled after it is sent to the log.
                return true;
            }
        });

        try {
            // initialData is JSON holding buildVersion; a value X gives the user agent "<default>
            // Otello AndroidSmartApp/X". Bad JSON or a missing key is caught, and the default user
            // agent is kept.
            JSONObject jInitialData = new JSONObject(bundle.getString("initialData"));
            Log.i(TAG, "jInitialData: " + jInitialData);
            WebSettings setting = webView_.getSettings();
            String buildVersion = jInitialData.getString("buildVersion");
            String userAgent = setting.getUserAgentString() + " Otello AndroidSmartApp/" + buildVersion;
            setting.setUserAgentString(userAgent);
            Log.i(TAG, "Set custom useragent: " + userAgent);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot parse initial data, JSONObject error " + e.toString());
        }

        if ((getActivity() != null) && (getActivity().getWindow() != null)) {
            Window window = getActivity().getWindow();

            windowInsetsControllerCompat_ = new WindowInsetsControllerCompat(window, window.getDecorView());
            // Saved before the override so that onDestroyView can restore it.
            appearanceLightStatusBars_ = windowInsetsControllerCompat_.isAppearanceLightStatusBars();
            // Dark status-bar icons for the light theme and light icons for the night theme.
            windowInsetsControllerCompat_.setAppearanceLightStatusBars(!themeManager_.isLastThemeNight());
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status-bar colour is set only below API 35.
            if (android.os.Build.VERSION.SDK_INT < 35) {
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.otello_status_bar));
            }
            window.setNavigationBarColor(Color.BLACK);
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
                if (getContext() != null && mainLayout != null) {
                    // Extra bottom padding only for the keyboard. Example: a keyboard inset of 900
                    // with a stable bottom of 120 gives 780. Without a keyboard the result is
                    // -120, which is clamped to 0.
                    int bottomNavBarHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - insets.getStableInsetBottom();
                    int leftSpace = 0;
                    int rightSpace = 0;
                    // Side padding for the navigation bar is applied only from API 35.
                    if (android.os.Build.VERSION.SDK_INT >= 35) {
                        Insets navAndGesture =
                                insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        leftSpace = navAndGesture.left;
                        rightSpace = navAndGesture.right;
                    }
                    // The top padding keeps the nav bar below the status bar.
                    mainLayout.setPadding(leftSpace, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, rightSpace,
                            bottomNavBarHeight <= 0 ? 0 : bottomNavBarHeight);
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });

            // Align the night mode of the configuration with the app theme
            Configuration configuration = getResources().getConfiguration();
            // The night bits of the configuration are made to follow the app theme rather than the
            // system setting.
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                if (!themeManager_.isLastThemeNight()) {
                    // Clearing the YES bits leaves the night mask at undefined, so resources
                    // resolve to their non-night variants.
                    configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_YES;
                }
            } else {
                if (themeManager_.isLastThemeNight()) {
                    // Whatever night bits were set are replaced with YES.
                    configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK
                            | Configuration.UI_MODE_NIGHT_YES;
                }
            }
            updateTheme(configuration, view);
        } else {
            Log.e(TAG, " Cant setOnApplyWindowInsetsListener!");
        }
        // Loading comes last so the clients, bridge and user agent already apply to the first
        // page.
        webView_.loadUrl(bundle.getString("url"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nothing was changed on the window when there was none, so there is nothing to restore.
        if ((getActivity() == null) || (getActivity().getWindow() == null)) {
            super.onDestroyView();
            return;
        }
        Window window = getActivity().getWindow();
        windowInsetsControllerCompat_.setAppearanceLightStatusBars(appearanceLightStatusBars_);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT < 35) {
            // An alpha of 51 out of 255 gives about 20% black.
            window.setStatusBarColor(Color.argb(51, 0, 0, 0));
        }
        window.setNavigationBarColor(Color.BLACK);
        super.onDestroyView();
    }

    private void updateTheme(@NonNull Configuration newConfig, View view) {
        boolean isNightTheme =
                (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (webBridge_ != null) {
            webBridge_.updateTheme(getThemeName(isNightTheme));
        }
        // A context built from this configuration resolves each colour for the computed day or
        // night mode, even when the activity's own configuration differs.
        Context configurationContext = getContext().createConfigurationContext(newConfig);
        if ((getActivity() != null) && (getActivity().getWindow() != null)) {
            Window window = getActivity().getWindow();
            windowInsetsControllerCompat_.setAppearanceLightStatusBars(!isNightTheme);
            if (android.os.Build.VERSION.SDK_INT < 35) {
                window.setStatusBarColor(ContextCompat.getColor(
                        configurationContext, R.color.otello_status_bar));
            }
        }
        navBar_.setBackground(ContextCompat.getDrawable(configurationContext, R.color.otello_nav_bar));
        navBarText_.setTextColor(ContextCompat.getColor(configurationContext, R.color.otello_text));
        errorContent_.setBackground(
                ContextCompat.getDrawable(configurationContext, R.color.otello_background));
        progressContent_.setBackground(
                ContextCompat.getDrawable(configurationContext, R.color.otello_background));

        TextView errorTitle = view.findViewById(R.id.errorTitle);
        errorTitle.setTextColor(ContextCompat.getColor(configurationContext, R.color.otello_text));

        TextView errorSubtitle = view.findViewById(R.id.errorSubtitle);
        errorSubtitle.setTextColor(ContextCompat.getColor(configurationContext, R.color.otello_sub_text));

        retryButton_.setBackgroundTintList(ContextCompat.getColorStateList(
                configurationContext, R.color.button_primary_brand));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the colours when the system configuration changes while the view exists.
        updateTheme(newConfig, getView());
    }

    public boolean isInnerUrl(Uri url) {
        String host = url.getHost();
        return host != null && host.toLowerCase().equals("otello.ru");
    }

    /**
     * The owner calls this on the UI thread; false means there is no history left, and the owner
     * then closes the app.
     */
    public boolean backPressed() {
        WebBackForwardList backForwardList = webView_.copyBackForwardList();
        if (webView_.canGoBack()) {
            int currentIndex = backForwardList.getCurrentIndex();
            Uri currentUrl = Uri.parse(backForwardList.getItemAtIndex(currentIndex).getUrl());
            Uri prevUrl = Uri.parse(backForwardList.getItemAtIndex(currentIndex - 1).getUrl());
            // Example: at index 3 with an outer entry at 2, go(-3) jumps straight to entry 0
            // instead of stepping back onto the outer page.
            if (isInnerUrl(currentUrl) && !isInnerUrl(prevUrl)) {
                // Go back to the first history entry instead of an outer page
                webView_.evaluateJavascript(String.format("window.history.go(-%d)", currentIndex), null);
            } else {
                webView_.goBack();
            }
            // True as soon as navigation is started, even though the script version runs
            // asynchronously.
            return true;
        }
        return false;
    }

    public void sendHandleEvent(String event, ValueCallback<String> callback) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "sendHandleEvent: No activity!");
            return;
        }
        // JSONObject.quote turns the event into a quoted JavaScript string, escaping its inner
        // quotes, so it reaches the page's global handler as one argument; the callback receives
        // the call's result.
        activity.runOnUiThread(() -> webView_.evaluateJavascript("handler(" + JSONObject.quote(event) + ")", callback));
    }

    @Override
    public void hideProgressbar() {
        // Called through ProgressbarHandler by the bridge once the page reports it is ready.
        progressContent_.setVisibility(View.GONE);
    }
}

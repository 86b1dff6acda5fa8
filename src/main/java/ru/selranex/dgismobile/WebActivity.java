/*
 * Shows a URL from the launching intent in a WebView with a title bar, back and close buttons and
 * a progress bar. onCreate reads the extras, picks a dark or light layout, rewrites cookies for
 * the URL, wires the views and clients, then loads the page and styles the system bars. The
 * WebViewClient swaps the spinner and the page during loads, ends the activity with a canceled
 * result on main-frame failures, and routes links by scheme. The clients read activity fields
 * through the static accessors. In-page history drives both the on-screen back button and the
 * hardware back key.
 */
package ru.selranex.dgismobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import ru.selranex.logging.Log;

public class WebActivity extends AppCompatActivity {
    private static final String TAG = "Grym/WebActivity";
    /**
     * True when the caller supplied a non-empty title; in that case, titles reported by the page
     * never replace it.
     */
    private boolean hasExternalTitle;
    private LinearLayout closeButton;
    private LinearLayout backButton;
    private TextView titleText;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Package-level accessors that the anonymous listener and client classes below use to read
     * activity state.
     */
    static boolean hasExternalTitle(WebActivity activity) {
        return activity.hasExternalTitle;
    }

    static ProgressBar getProgressBar(WebActivity activity) {
        return activity.progressBar;
    }

    static TextView getTitleText(WebActivity activity) {
        return activity.titleText;
    }

    static boolean tryGoBack(WebActivity activity) {
        return activity.handleBackButtonClicked();
    }

    private View.OnClickListener backHandler() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A step back in page history consumes the click; otherwise the default back
                // handling runs.
                if (tryGoBack(WebActivity.this)) {
                    return;
                }
                onBackPressed();
            }
        };
    }

    private WebChromeClient chromeClient() {
        return new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location only when the origin matches the start URL's scheme, host and
                // port. Passing false for retain means the decision is not remembered for later
                // prompts.
                callback.invoke(origin, isStartOrigin(origin), false);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Example: when launched with title "Help", later page titles are ignored; when
                // launched with no title or an empty one, each page title is shown.
                if (!hasExternalTitle(WebActivity.this)) {
                    getTitleText(WebActivity.this).setText(title);
                }
            }
        };
    }

    private WebViewClient client() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getProgressBar(WebActivity.this).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page stays hidden and the spinner stays visible from the start to the finish
                // of every load.
                view.setVisibility(View.GONE);
                getProgressBar(WebActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "WebView received error code: " + error.getErrorCode());
                // Only main-frame failures close the activity; failed images, scripts or subframes
                // are only logged. Here statusCode carries the WebView error code, while the HTTP
                // handler below puts the HTTP status under the same key.
                if (request.isForMainFrame()) {
                    Intent intent = new Intent();
                    intent.putExtra("statusCode", error.getErrorCode());
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                Log.i(TAG, "WebView received status code: " + statusCode);
                // Example: a 404 on the page itself returns RESULT_CANCELED with statusCode 404,
                // while a 404 on a subresource is only logged.
                if (request.isForMainFrame()) {
                    Intent intent = new Intent();
                    intent.putExtra("statusCode", statusCode);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // The scheme is lowercased so that the comparisons below ignore case.
                String scheme = uri.getScheme().toLowerCase();
                Log.i(TAG, "shouldOverrideUrlLoading url: " + uri);
                if (scheme.equals("dgis") && uri.getHost().equals("close_webview")) {
                    // The view is detached from its parent before destroy, so the layout no longer
                    // holds it.
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    view.destroy();
                    finish();
                    return true;
                } else if (uri.isHierarchical() && "true".equalsIgnoreCase(uri.getQueryParameter("openInBrowser"))) {
                    Uri cleanUri = uri.buildUpon().clearQuery().build();
                    startActivity(new Intent(Intent.ACTION_VIEW, cleanUri));
                    return true;
                } else if (scheme.equals("https") || scheme.equals("http")) {
                    // The default returns false, so the WebView loads http and https pages itself.
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    // Any other scheme, such as tel:, is handed to a matching app. When no app
                    // matches, the failure is only logged, and the URL is still kept out of the
                    // WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(TAG, "No activity to handle url: " + uri);
                    }
                    return true;
                }
            }
        };
    }

    private boolean isStartOrigin(String origin) {
        Bundle extras = getIntent().getExtras();
        String url = extras != null ? extras.getString("url") : null;
        if (url == null || origin == null) {
            return false;
        }
        Uri start = Uri.parse(url);
        Uri requested = Uri.parse(origin);
        return start.getScheme() != null && start.getScheme().equalsIgnoreCase(requested.getScheme())
                && start.getHost() != null && start.getHost().equalsIgnoreCase(requested.getHost())
                && start.getPort() == requested.getPort();
    }

    private View.OnClickListener closeHandler() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }

    /**
     * Steps back in WebView history when possible and reports whether it did; false leaves the
     * back action to the caller.
     */
    private boolean handleBackButtonClicked() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, since a null bundle throws here. Missing keys give null
        // strings and false for dark mode.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        String cookie = bundle.getString("cookies");
        String title = bundle.getString("title");
        boolean isDarkMode = bundle.getBoolean("isDarkMode");

        if (isDarkMode) {
            setContentView(AppResources.layout.dark_web_activity);
        } else {
            setContentView(AppResources.layout.web_activity);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View mainLayout = findViewById(AppResources.id.mainLayout);
            // On API 35 and above, the root pads itself: the sides and bottom come from the
            // navigation bars, the top from the system window inset. The insets are returned
            // unconsumed, so child views still receive them.
            mainLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                v.setPadding(systemBarsInsets.left, insets.getSystemWindowInsetTop(), 
                            systemBarsInsets.right, systemBarsInsets.bottom);
                return insets;
            });
        }

        // Expire any stored values of the listed cookies for this URL
        CookieManager cookieManager = CookieManager.getInstance();
        // Names are compared exactly after trimming. Example: stored "version=3; theme=dark"
        // expires version and keeps theme. This runs before the incoming cookies are set, so
        // listed names passed in the extras are written afresh afterwards.
        List<String> skippedCookies = Arrays.asList("version", "platform", "friends_onboarding_completed", "auth_access_token");
        String existingCookies = cookieManager.getCookie(url);
        if (existingCookies != null) {
            String[] cookiePairs = existingCookies.split(";");
            for (String cookiePair : cookiePairs) {
                String[] nameValue = cookiePair.split("=", 2);
                String name = nameValue[0].trim();
                if (skippedCookies.contains(name)) {
                    cookieManager.setCookie(url, String.format("%s=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/", name));
                }
            }
        }
        // Incoming cookies form a semicolon-separated list, and each pair splits at the first '='.
        // So "t=a=b" stores t with the value a=b, while a bare name without '=' is skipped. A
        // blank or missing string adds nothing.
        if (cookie != null && !cookie.trim().isEmpty()) {
            String[] cookiePairs = cookie.split(";");
            for (String cookiePair : cookiePairs) {
                String[] nameValue = cookiePair.split("=", 2);
                if (nameValue.length == 2) {
                    String name = nameValue[0].trim();
                    String value = nameValue[1].trim();
                    // Max-Age is 30*24*60*60 = 2,592,000 seconds, which is 30 days. Path / sends
                    // the cookie to every page on the host.
                    cookieManager.setCookie(url, String.format("%s=%s; Path=/; Max-Age=%d", name, value, (long) (30 * 24 * 60 * 60)));
                }
            }
        }
        // Writes the cookie changes to persistent storage.
        cookieManager.flush();
        hasExternalTitle = title != null && !title.isEmpty();
        progressBar = findViewById(AppResources.id.progressBar);
        titleText = findViewById(AppResources.id.title);
        // A null or empty title leaves the bar blank until the page reports its own title.
        titleText.setText(title);
        closeButton = findViewById(AppResources.id.closeButton);
        closeButton.setOnClickListener(closeHandler());
        backButton = findViewById(AppResources.id.backButton);
        backButton.setOnClickListener(backHandler());
        webView = findViewById(AppResources.id.webView);
        // JavaScript and DOM storage are enabled. Both clients are set before loadUrl, so the
        // first load already goes through them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient());
        webView.setWebViewClient(client());
        // The transparent WebView lets the root's dark or light color show while the page is
        // hidden during loads.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getRootView().setBackgroundColor(getResources().getColor(
                isDarkMode ? AppResources.color.black91 : AppResources.color.white));
        webView.loadUrl(url);
        
        Window window = getWindow();
        if (window != null) {
            // Translucency is cleared and the window is told to draw the system bar backgrounds,
            // which the bar colors set below need in order to apply.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Translucent black status bar, applied only below API 35.
                window.setStatusBarColor(0x33000000);
            }
            // From API 30, the navigation bar matches the page background. The mask limits the
            // appearance change to the light-navigation flag, which is set in light mode and
            // cleared in dark mode. Older versions get a black bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setNavigationBarColor(getResources().getColor(
                        isDarkMode ? AppResources.color.black91 : AppResources.color.white));
                WindowInsetsController windowInsetsController = window.getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.setSystemBarsAppearance(
                            isDarkMode ? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                }
            } else {
                window.setNavigationBarColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null if onCreate stopped before wiring the views. Passing true also clears
        // the cache files on disk, and this view's history is cleared as well.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when history allowed a step back; otherwise the default
        // key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && handleBackButtonClicked()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

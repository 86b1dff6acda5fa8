/*
 * Shows a payment web page inside a full-height bottom-sheet dialog and reports the outcome to an
 * event handler held through a weak reference. The constructor or openPaymentForm stores the URL,
 * return URL and header values. onCreateDialog builds the sheet, and its show listener sizes, pads
 * and expands it. onCreateView inflates the layout, configures the WebView, applies the theme and
 * calls loadUrl. WebView callbacks set showError_ and call update(), which switches between the
 * page, a no-internet panel and a server-error panel and raises onError or onShown; reaching the
 * return URL raises onSuccess, and several close paths raise onClose.
 */
package ru.selranex.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.selranex.dgismobile.GrymMobileActivity;
import ru.selranex.dgismobile.R;
import ru.selranex.dgismobile.ThemeManager;
import ru.selranex.geopay.OverScrollWebView;
import ru.selranex.logging.Log;

public class ParkingPaymentWebView extends BottomSheetDialogFragment
        implements View.OnClickListener {

    private final static String TAG = "Grym/ParkingPaymentFragment";
    /**
     * The referent is cast to EventsHandler each time an event is raised. Holding it weakly does
     * not keep the handler reachable, so get() can return null, which some call sites check.
     */
    WeakReference nativeBridgeWeak_;
    ThemeManager themeManager_;
    private View progressContent_;
    private ImageButton closeButton_;
    private OverScrollWebView webView_;
    private View errorNoInternet_;
    private View errorServerError_;
    private BottomSheetBehavior<View> behavior_;
    private View dragHandle_;
    /**
     * Set when the payment page itself fails to load or hits an SSL error, and cleared by loadUrl
     * and onPageStarted. update() reads it to choose between the web view and the server-error
     * panel.
     */
    private Boolean showError_ = false;
    /**
     * Lets onShown fire once per successful display: update() sets it when raising onShown and
     * clears it when raising onError, so a successful retry after an error reports onShown again.
     */
    private Boolean bssShowEventHandled_ = false;
    private String paymentUrl_;
    private String returnUrl_;
    private String authToken_;
    private String xDeviceId_;
    private String xAppVersion_;

    /**
     * Only stores the values; nothing loads until onCreateView calls loadUrl, because the views
     * that loadUrl touches do not exist before then.
     */
    public ParkingPaymentWebView(WeakReference nativeBridgeWeak,
                                 String paymentUrl,
                                 String returnUrl,
                                 String authToken,
                                 String xDeviceId,
                                 String xAppVersion) {
        super();
        nativeBridgeWeak_ = nativeBridgeWeak;

        this.paymentUrl_ = paymentUrl;
        this.returnUrl_ = returnUrl;
        this.authToken_ = authToken;
        this.xDeviceId_ = xDeviceId;
        this.xAppVersion_ = xAppVersion;
    }

    /**
     * Runs when the dialog is shown and on every configuration change. Width is the shorter screen
     * side and height is the full screen height: on a 1080x2340 display the sheet is 1080 wide in
     * portrait, and in landscape (2340x1080) it is 1080 wide and 1080 high. Any failure, such as
     * having no dialog yet, is only logged.
     */
    private void adjustSize() {
        try {
            BottomSheetDialog d = (BottomSheetDialog) this.getDialog();
            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            bottomSheet.getLayoutParams().width = Math.min(displaymetrics.heightPixels, displaymetrics.widthPixels);
            bottomSheet.getLayoutParams().height = displaymetrics.heightPixels;

            bottomSheet.requestLayout();
            bottomSheet.setBackground(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Resets the error state and hides both panels before loading, so a retry starts from the
     * progress screen. It needs onCreateView to have run and themeManager_ to be set. The extra
     * headers carry the auth token, platform, device id and app version with this request; a null
     * token still yields the text "Bearer null".
     */
    protected void loadUrl() {
        this.showError_ = false;
        errorNoInternet_.setVisibility(View.GONE);
        errorServerError_.setVisibility(View.GONE);
        showProgressBar();
        webView_.setVisibility(View.VISIBLE);

        // Указываем дополнительные заголовки
        Map<String, String> headers = HeaderMap.ofEntries(new Map.Entry[]{
                HeaderEntry.of("X-Sentinel", "Bearer " + authToken_),
                HeaderEntry.of("X-Device-Platform", "android"),
                HeaderEntry.of("X-Device-Id", xDeviceId_),
                HeaderEntry.of("X-App-Version", xAppVersion_)
        });

        // The suffix starts with '&', so it joins an existing query: a payment URL ending in ?id=7
        // loads as ?id=7&theme=dark when the night theme is active.
        String theme = "&theme=" + (themeManager_.isLastThemeNight() ? "dark" : "light");

        // Загружаем URL
        webView_.loadUrl(paymentUrl_ + theme, headers);
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * online.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Steps back one page in the web history and returns true when it could. Otherwise it returns
     * false so the caller handles back itself.
     */
    public boolean backPressed() {
        if (webView_.canGoBack()) {
            webView_.goBack();
            return true;
        }

        return false;
    }

    /**
     * Reconciles the three content views with connectivity and showError_. Offline shows the
     * no-internet panel, online with an error shows the server-error panel, and otherwise the web
     * view is shown.
     */
    private void update() {
        boolean isOnline = isOnline();
        // Read before the visibilities change, so onError below fires only when moving from no
        // error panel to one. Staying offline across several updates reports it once.
        boolean hasError = errorNoInternet_.isShown() || errorServerError_.isShown();

        errorNoInternet_.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        errorServerError_.setVisibility(isOnline && showError_ ? View.VISIBLE : View.GONE);
        webView_.setVisibility((showError_ || !isOnline) ? View.GONE : View.VISIBLE);

        if (!hasError && (showError_ || !isOnline)) {
            ((EventsHandler) nativeBridgeWeak_.get()).onError();
            bssShowEventHandled_ = false;
        }

        // Example: offline at first, update() shows the no-internet panel, calls onError and
        // clears the flag. After a retry, the page finishes while online, so onShown fires and
        // sets the flag, and later updates on that page raise nothing.
        if (!bssShowEventHandled_ && !showError_ && isOnline) {
            bssShowEventHandled_ = true;
            ((EventsHandler) nativeBridgeWeak_.get()).onShown();
        }
    }

    public void hideProgressbar() {
        progressContent_.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressContent_.setVisibility(View.VISIBLE);
    }


    /**
     * Callbacks raised on the object in nativeBridgeWeak_: onError and onShown come from update(),
     * and onSuccess comes when the return URL is reached. onClose comes from the close button,
     * back with no history, a dgis link, or the sheet being hidden or collapsed.
     */
    public interface EventsHandler {
        public void onError();

        public void onShown();

        public void onClose();

        public void onSuccess();
    }

    private void setWebViewChromeClient() {
        webView_.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG + "/webView", consoleMessage.message());
                return true;
            }

            // When a page asks for a new window, the link under the last touch is opened by an
            // external app instead. Returning false tells WebView that no window was created here.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();

                Uri url = Uri.parse(data);
                return handleExternalUrl(url);
            }
        });
    }

    /**
     * Starts an ACTION_VIEW intent so another app handles the URL. Returns true only when the
     * fragment has no activity and nothing is started.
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

    private void setWebViewOnTouchListener() {
        // Returning false leaves the touch to the WebView; the listener only decides whether the
        // sheet may take over the gesture.
        webView_.setOnTouchListener((View v, MotionEvent event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // While a finger is down or moving, the parent may not intercept, so scrolling
                    // the page does not drag the bottom sheet.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events once again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return false;
        });

        // Hands the gesture back to the parent when this callback runs, so a pull past the top of
        // the page can drag the sheet instead.
        webView_.setOnOverScrollTop(() -> {
            webView_.getParent().requestDisallowInterceptTouchEvent(false);
        });
    }

    private void setWebViewClient() {
        webView_.setWebViewClient(new WebViewClient() {

            // update runs before the progress panel is hidden, so the chosen page or error panel
            // is already in place when the panel disappears.
            @Override
            public void onPageFinished(WebView view, String url) {
                update();
                hideProgressbar();

                super.onPageFinished(view, url);
            }

            // A new page start clears any earlier error, so an error from a previous page does not
            // carry over.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showError_ = false;
                showProgressBar();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "onReceivedError from WebView: " + error.getErrorCode());

                // Only failures of URLs that start with paymentUrl_ switch to the error panel;
                // failing resources from other URLs are only logged. The loaded URL carries the
                // theme suffix but still has this prefix. update() runs in either case.
                if (request.getUrl().toString().startsWith(paymentUrl_)) {
                    showError_ = true;
                }

                update();
                hideProgressbar();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError from WebView: " + error.getPrimaryError());
                if (error.getUrl().startsWith(paymentUrl_)) {
                    showError_ = true;
                }
                update();
                hideProgressbar();
                // The default implementation in super cancels the request that hit the SSL error.
                super.onReceivedSslError(view, handler, error);
            }

            // The order of checks matters. The return URL is tested first, so it is intercepted
            // even when it is http(s); then PDF links; then web links, which stay inside the
            // WebView; and finally any other scheme, which goes to another app. Returning true
            // stops the WebView from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.e(TAG, "shouldOverrideUrlLoading: No activity!");
                    super.shouldOverrideUrlLoading(view, request);
                    return false;
                }

                Uri url = request.getUrl();
                Log.i(TAG, "shouldOverrideUrlLoading url: " + url);

                // Если это наш возрат, закрываемся
                if (url.toString().equals(returnUrl_)) {
                    // Only an exact string match, query included, counts as the return URL. The
                    // web view is destroyed before onSuccess is raised.
                    webView_.destroy();
                    if (nativeBridgeWeak_.get() != null) {
                        ((ParkingPaymentWebView.EventsHandler) nativeBridgeWeak_.get()).onSuccess();
                    }
                    return true;
                }

                if(url.toString().endsWith(".pdf")) {
                    // PDFs are not shown inline: the file URL is appended, unencoded, to an online
                    // document viewer address, and the result is opened externally.
                    String googleDocsUrl = "https://docs.google.com/gview?embedded=true&url=" + url.toString();

                    handleExternalUrl(Uri.parse(googleDocsUrl));
                    return true;
                }

                // Проверяем, что схема существует и нашего протокола
                String protocol = url.getScheme().toLowerCase();
                // super returns false by default, which lets the WebView load web links itself.
                if (protocol.equals("https") || protocol.equals("http")) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Если не наш, то перенаправляем ссылку другому приложению
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // If no app handles the scheme, the error is logged and true is returned, so the
                // current page and the form stay as they are.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "shouldOverrideUrlLoading: no app for url: " + url, e);
                    return true;
                }

                // Для ссылок dgis закрываем форму оплаты
                if (protocol.equals("dgis")) {
                    // A dgis link closes the form only after another app has accepted the intent;
                    // other custom schemes leave the form open.
                    webView_.destroy();
                    if (nativeBridgeWeak_.get() != null) {
                        ParkingPaymentWebView.EventsHandler eventsHandler = (ParkingPaymentWebView.EventsHandler) nativeBridgeWeak_.get();
                        eventsHandler.onClose();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Shared by the retry buttons of both error panels; each click reloads the full payment URL.
     */
    @Override
    public void onClick(View view) {
        loadUrl();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width and height swap on rotation, so the sheet size is computed again.
        adjustSize();
    }

    /**
     * themeManager_ is fetched before the dialog is built because onCreateView and loadUrl read
     * it. Setup that needs the sheet view waits for the show listener.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GrymMobileActivity mainActivity = (GrymMobileActivity) getActivity();
        if (mainActivity != null && themeManager_ == null) {
            themeManager_ = mainActivity.getThemeManager();
        }

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // A tap outside the sheet does not dismiss it, so closing goes through the paths that
        // raise onClose.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) {
                return;
            }

            adjustSize();
            // The sheet exists only once the dialog shows its content, not yet in onCreateView.
            setupInsetsListener();

            behavior_ = BottomSheetBehavior.from(bottomSheet);
            // With a peek height of 0, the collapsed state is also fully off-screen, which is why
            // hidden and collapsed are both treated as closing below.
            behavior_.setPeekHeight(0);
            behavior_.setHideable(true);
            behavior_.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior_.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (nativeBridgeWeak_.get() != null) {
                            ParkingPaymentWebView.EventsHandler eventsHandler = (ParkingPaymentWebView.EventsHandler) nativeBridgeWeak_.get();
                            eventsHandler.onClose();
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        });
        dialog.setOnKeyListener((arg0, keyCode, event) -> {
            // Only ACTION_UP is handled, so each back press acts once rather than on both key down
            // and key up. Back walks the web history first and closes the form with onClose when
            // none is left. Without a web view, returning false leaves back to the dialog's
            // default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (webView_ != null) {
                    if (webView_.canGoBack()) {
                        webView_.goBack();
                    } else {
                        webView_.destroy();
                        ((ParkingPaymentWebView.EventsHandler) nativeBridgeWeak_.get()).onClose();
                    }
                    return true;
                }
            }
            return false;
        });

        return dialog;
    }

    /**
     * Clears the translucent status bar flag on the activity window and picks light or dark status
     * bar icons from the theme manager. It then pads the sheet so its content clears the system
     * bars and the keyboard. When there is no activity or window, it only logs.
     */
    private void setupInsetsListener() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();

            // Удаляем флаг полупрозрачности status-бара
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(!themeManager_.isLastThemeNight());

            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);

            //Отступ под нав бар
            ViewCompat.setOnApplyWindowInsetsListener(bottomSheet, (v, insets) -> {
                if (getContext() != null) {
                    // Keyboard height minus the stable bottom inset, clamped at 0 below. A 900 px
                    // keyboard with a 130 px stable inset gives 770 px of padding; with no
                    // keyboard the result is -130, which becomes 0.
                    int bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
                            insets.getStableInsetBottom();
                    int leftCutout = 0;
                    int rightCutout = 0;
                    // On API 35 and later the side padding follows the navigation bar insets; on
                    // earlier versions both sides stay at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        Insets cutout = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        leftCutout = cutout.left;
                        rightCutout = cutout.right;
                    }
                    bottomSheet.setPadding(leftCutout, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, rightCutout, Math.max(bottomInset, 0));
                }
                return insets;
            });
            return;
        }
        Log.e(TAG, " Cant setOnApplyWindowInsetsListener!");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parking_payment, container, false);

        // The outline is taller than the view by the radius, so the bottom corners fall outside it
        // and are clipped away, leaving only the top corners rounded. 12 dp is 36 px at a density
        // of 3.
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12,
                        getResources().getDisplayMetrics()
                );
                outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + radius), radius);
            }
        };

        errorNoInternet_ = view.findViewById(R.id.parkingNoInternetError);
        errorNoInternet_.findViewById(R.id.retryButton).setOnClickListener(this);

        errorServerError_ = view.findViewById(R.id.parkingServerError);
        errorServerError_.findViewById(R.id.retryButton).setOnClickListener(this);

        progressContent_ = view.findViewById(R.id.parkingProgressBar);
        closeButton_ = view.findViewById(R.id.parkingCloseButton);
        closeButton_.setOnClickListener((btn) -> {
            // The web view is destroyed before any handler is told. A referent that is missing or
            // is not an EventsHandler is only logged.
            webView_.destroy();
            if (nativeBridgeWeak_.get() != null && nativeBridgeWeak_.get() instanceof ParkingPaymentWebView.EventsHandler) {
                ParkingPaymentWebView.EventsHandler eventsHandler = (ParkingPaymentWebView.EventsHandler) nativeBridgeWeak_.get();
                eventsHandler.onClose();
            } else {
                Log.e(TAG, " There is no EventsHandler");
            }
        });
        dragHandle_ = view.findViewById(R.id.dragHandle);
        webView_ = view.findViewById(R.id.parkingWebView);

        View navBar = view.findViewById(R.id.parkingNavBarLayout);
        navBar.setOutlineProvider(provider);
        navBar.setClipToOutline(true);

        // Compatibility mode lets the WebView decide by resource type whether http content loads
        // on an https page.
        webView_.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        WebSettings webSettings = webView_.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends a fixed marker to the default user agent of this WebView.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " 2GIS WebViewFragment");

        // All clients and listeners are set before loadUrl below, so events from the first page
        // are already handled.
        setWebViewClient();
        setWebViewChromeClient();
        setWebViewOnTouchListener();

        // Обновлем конфигурацию
        Configuration config = getResources().getConfiguration();
        // Forces the night bits of uiMode to follow the theme manager rather than the system. With
        // uiMode 0x11 and a night theme, the 0x30 mask is cleared and 0x20 set, giving 0x21. In
        // the other direction only the 0x20 bit is cleared, so 0x21 becomes 0x01.
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (!themeManager_.isLastThemeNight()) {
                config.uiMode &= ~Configuration.UI_MODE_NIGHT_YES;
            }
        } else if (themeManager_.isLastThemeNight()) {
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        }
        updateTheme(config, view);

        loadUrl();
        return view;
    }

    /**
     * Builds a context from the adjusted configuration, so drawables and colors resolve from the
     * day or night resources that match the theme manager. They are then applied to the drag
     * handle, close button, progress panel and both error panels.
     */
    private void updateTheme(@NonNull Configuration newConfig, View view) {
        Context contextWithNewTheme = getContext().createConfigurationContext(newConfig);

        dragHandle_.setBackground(ContextCompat.getDrawable(
                contextWithNewTheme,
                R.drawable.parking_payment_drag_handle_background
        ));

        closeButton_.setBackground(ContextCompat.getDrawable(
                contextWithNewTheme,
                R.drawable.parking_payment_close_button_background
        ));
        closeButton_.setImageResource(R.drawable.geopay_close_icon);
        progressContent_.setBackground(ContextCompat.getDrawable(
                contextWithNewTheme,
                R.color.background_o2
        ));
        errorNoInternet_.setBackground(ContextCompat.getDrawable(
                contextWithNewTheme,
                R.color.background_o2
        ));

        TextView errorNoInternetTitle = errorNoInternet_.findViewById(R.id.errorTitle);
        errorNoInternetTitle.setTextColor(
                ContextCompat.getColor(contextWithNewTheme, R.color.text_primary)
        );

        TextView errorNoInternetSubtitle = errorNoInternet_.findViewById(R.id.errorSubtitle);
        errorNoInternetSubtitle.setTextColor(
                ContextCompat.getColor(contextWithNewTheme, R.color.text_primary)
        );
        ImageView errorNoInternetView = errorNoInternet_.findViewById(R.id.errorImage);
        errorNoInternetView.setImageResource(R.drawable.geopay_error_image);

        errorServerError_.setBackground(ContextCompat.getDrawable(
                contextWithNewTheme,
                R.color.background_o2
        ));

        TextView serverErrorTitle = errorServerError_.findViewById(R.id.errorTitle);
        serverErrorTitle.setTextColor(
                ContextCompat.getColor(contextWithNewTheme, R.color.text_primary)
        );
        TextView serverErrorSubtitle = errorServerError_.findViewById(R.id.errorSubtitle);
        serverErrorSubtitle.setTextColor(
                ContextCompat.getColor(contextWithNewTheme, R.color.text_primary)
        );
        ImageView serverErrorView = errorServerError_.findViewById(R.id.errorImage);
        serverErrorView.setImageResource(R.drawable.geopay_error_image);
    }

    /**
     * Replaces all request data and reloads immediately. It touches the views, so it only works
     * after onCreateView has run.
     */
    public void openPaymentForm(String paymentUrl,
                                String returnUrl,
                                String authToken,
                                String xDeviceId,
                                String xAppVersion) {

        this.paymentUrl_ = paymentUrl;
        this.returnUrl_ = returnUrl;
        this.authToken_ = authToken;
        this.xDeviceId_ = xDeviceId;
        this.xAppVersion_ = xAppVersion;

        loadUrl();
    }
}

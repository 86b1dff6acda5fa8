package ru.selranex.geopay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.dgismobile.R;
import ru.selranex.logging.Log;

/**
 * Bottom sheet with the payment web page (layout fragment_geopay). It reports what happens to it
 * through SignalsHandler, which WebViewFragmentManager forwards to native code.
 */
public class WebViewBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "Grym/GeopayFragment";

    /**
     * Signals of the sheet: retry pressed on an error screen, sheet closed, page shown, page
     * failed.
     */
    public interface SignalsHandler {
        void handleRetry();

        void handleClose();

        void handleShown();

        void handleError();
    }

    /**
     * Held weakly so the sheet does not keep the handler alive. Every use goes through handler(),
     * which tolerates it being gone.
     */
    private WeakReference<SignalsHandler> signalsHandler_;
    private String url_;
    private OverScrollWebView webView_;
    private View progressContent_;
    private View errorNoInternet_;
    private View errorServerError_;
    /**
     * Set while the main frame of the current load has failed.
     */
    private boolean showError_ = false;
    /**
     * handleShown is already sent for the current load; loadUrl resets this.
     */
    private boolean shownSignalled_ = false;
    /**
     * handleClose is sent at most once per fragment; this is never reset.
     */
    private boolean closeSignalled_ = false;

    public static WebViewBottomSheetDialogFragment newInstance(WeakReference<SignalsHandler> signalsHandler, String url) {
        WebViewBottomSheetDialogFragment fragment = new WebViewBottomSheetDialogFragment();
        fragment.signalsHandler_ = signalsHandler;
        fragment.url_ = url;
        return fragment;
    }

    /**
     * Loads a new URL in the sheet that is already shown.
     */
    public void openUrl(String url) {
        url_ = url;
        // Before onCreateView the views do not exist; onCreateView then loads the stored URL.
        if (webView_ != null) {
            loadUrl();
        }
    }

    private SignalsHandler handler() {
        return signalsHandler_ != null ? signalsHandler_.get() : null;
    }

    private void signalClose() {
        // The sheet can be closed by the button, the back key and by swiping; native code hears of
        // it once.
        if (closeSignalled_) {
            return;
        }
        closeSignalled_ = true;
        SignalsHandler handler = handler();
        if (handler != null) {
            handler.handleClose();
        } else {
            Log.e(TAG, "There is no SignalsHandler");
        }
    }

    private void loadUrl() {
        // Resetting these lets each new load show content and send handleShown again.
        showError_ = false;
        shownSignalled_ = false;
        errorNoInternet_.setVisibility(View.GONE);
        errorServerError_.setVisibility(View.GONE);
        progressContent_.setVisibility(View.VISIBLE);
        webView_.setVisibility(View.VISIBLE);
        // With a null URL the sheet stays on the progress view.
        if (url_ != null) {
            webView_.loadUrl(url_);
        }
    }

    private boolean isOnline() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts as online, so a failed page then shows the server error, not
        // the no-internet screen.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void update() {
        boolean isOnline = isOnline();
        // Read before the visibilities change. This way handleError is sent only when the sheet
        // switches from content to an error, not for each repeated error.
        boolean hadError = errorNoInternet_.isShown() || errorServerError_.isShown();

        // Offline wins over a page error: only the no-internet screen shows then.
        errorNoInternet_.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        errorServerError_.setVisibility(isOnline && showError_ ? View.VISIBLE : View.GONE);
        webView_.setVisibility((showError_ || !isOnline) ? View.GONE : View.VISIBLE);

        SignalsHandler handler = handler();
        if (handler == null) {
            return;
        }
        if (!hadError && (showError_ || !isOnline)) {
            handler.handleError();
        } else if (!shownSignalled_ && !showError_ && isOnline) {
            shownSignalled_ = true;
            handler.handleShown();
        }
    }

    private void onRetry() {
        SignalsHandler handler = handler();
        if (handler != null) {
            handler.handleRetry();
        }
        // handleRetry is sent before the reload starts.
        loadUrl();
    }

    private void adjustSize() {
        try {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width is the shorter screen side, so in landscape the sheet keeps its portrait
            // width. Height fills the screen.
            bottomSheet.getLayoutParams().width = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            bottomSheet.getLayoutParams().height = displayMetrics.heightPixels;
            bottomSheet.requestLayout();
            // Drops the sheet's default background, leaving only the layout's.
            bottomSheet.setBackground(null);
        } catch (Exception e) {
            // If resizing fails, the sheet keeps its default size and still works.
            Log.e(TAG, "adjustSize: ", e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Touches outside do not dismiss it. Closing then goes only through the button, back key
        // or a swipe, all of which reach signalClose.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialogInterface -> {
            View bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) {
                return;
            }
            adjustSize();

            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            // With zero peek and hideable, a drag down hides the sheet instead of leaving a
            // collapsed strip.
            behavior.setPeekHeight(0);
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View sheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        signalClose();
                    }
                }

                @Override
                public void onSlide(@NonNull View sheet, float slideOffset) {
                }
            });
        });
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Consuming the up event keeps the dialog from cancelling itself. Back steps through
            // page history first and closes only on the first page. Before the view exists, the
            // key falls to the dialog's default.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView_ != null) {
                if (webView_.canGoBack()) {
                    webView_.goBack();
                } else {
                    signalClose();
                }
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_geopay, container, false);

        progressContent_ = view.findViewById(AppResources.id.geopayProgressBar);
        errorNoInternet_ = view.findViewById(AppResources.id.geopayNoInternetError);
        // Both error screens have their own retry button with the same action.
        errorNoInternet_.findViewById(AppResources.id.retryButton).setOnClickListener(btn -> onRetry());
        errorServerError_ = view.findViewById(AppResources.id.geopayServerError);
        errorServerError_.findViewById(AppResources.id.retryButton).setOnClickListener(btn -> onRetry());

        ImageButton closeButton = view.findViewById(AppResources.id.geopayCloseButton);
        closeButton.setOnClickListener(btn -> signalClose());

        Context context = requireContext();
        view.findViewById(AppResources.id.dragHandle).setBackground(
                ContextCompat.getDrawable(context, AppResources.drawable.geopay_drag_handle_background));
        closeButton.setBackground(ContextCompat.getDrawable(context, AppResources.drawable.geopay_close_button_background));
        closeButton.setImageResource(AppResources.drawable.geopay_close_icon);

        webView_ = view.findViewById(AppResources.id.geopayWebView);
        WebSettings webSettings = webView_.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " WebViewFragment");
        view.setBackgroundColor(ContextCompat.getColor(context, AppResources.color.geopay_background));

        // The clients are set before the first load, so its start, finish and errors all reach
        // update().
        setWebViewClients();
        loadUrl();
        return view;
    }

    private void setWebViewClients() {
        webView_.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG + "/webView", consoleMessage.message());
                // True marks the message as handled after logging it.
                return true;
            }
        });

        // The sheet can be dragged down only when the page is scrolled to its top.
        webView_.setOnTouchListener((View v, MotionEvent event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // While a finger is on the page, the sheet may not take over the gesture.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // False lets the web view handle the touch itself.
            return false;
        });
        webView_.setOnOverScrollTop(() -> webView_.getParent().requestDisallowInterceptTouchEvent(false));

        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new page starts with no error; progress stays until it finishes or fails.
                showError_ = false;
                progressContent_.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                update();
                progressContent_.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "onReceivedError from WebView: " + error.getErrorCode());
                // Failures of subresources are only logged and never switch to the error screen.
                if (request.isForMainFrame()) {
                    showError_ = true;
                }
                update();
                progressContent_.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String scheme = url.getScheme() == null ? "" : url.getScheme().toLowerCase();
                // Only http and https stay in the web view. The check ignores case, and a URL
                // without a scheme goes outside.
                if (scheme.equals("https") || scheme.equals("http")) {
                    return false;
                }
                // Other schemes (bank apps, the app's own links) are opened outside the sheet.
                Activity activity = getActivity();
                if (activity == null) {
                    Log.e(TAG, "shouldOverrideUrlLoading: No activity!");
                    // The load is cancelled even when nothing can open it.
                    return true;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
                } catch (Throwable t) {
                    Log.e(TAG, "Could not open " + url + ": ", t);
                }
                return true;
            }
        });
    }
}

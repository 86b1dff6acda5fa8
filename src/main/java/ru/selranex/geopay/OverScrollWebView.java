/*
 * WebView that turns vertical edge overscroll into top or bottom callbacks. A clamped overscroll
 * at scrollY 0 counts as the top, and any other clamped position counts as the bottom. Either case
 * sets a flag and posts a check for 150 ms later, and only one check per edge is pending while its
 * flag stays set. The callback runs only if the flag is still set and lastScrollY still equals the
 * captured scrollY. A later non-clamped overscroll clears both flags, so a pending check then only
 * resets its flag.
 */
package ru.selranex.geopay;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

public class OverScrollWebView extends WebView {

    /**
     * Created with no Looper, so posted checks run on the thread that built the view.
     */
    private Handler handler = new Handler();
    private Runnable onOverScrollTop_;
    private Runnable onOverScrollBottom_;
    /**
     * -1 until the first overscroll; it is overwritten at the end of every onOverScrolled call.
     */
    private int lastScrollY = -1;
    private boolean isOverScrollingTop = false;
    private boolean isOverScrollingBottom = false;

    public OverScrollWebView(Context context) {
        super(context);
    }

    public OverScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (clampedY) {
            // For example, pulling down at the top gives clampedY true and scrollY 0; repeat calls
            // while the flag is set post nothing more.
            if (scrollY == 0) {
                if (!isOverScrollingTop) {
                    isOverScrollingTop = true;
                    lastScrollY = scrollY;
                    handler.postDelayed(() -> {
                        if (isOverScrollingTop && lastScrollY == scrollY)
                            if (onOverScrollTop_ != null) {
                                onOverScrollTop_.run();
                            }
                        isOverScrollingTop = false;
                    }, 150);
                }
            } else {
                // Every clamped scrollY other than 0 takes this branch.
                if (!isOverScrollingBottom) {
                    isOverScrollingBottom = true;
                    lastScrollY = scrollY;
                    handler.postDelayed(() -> {
                        if (isOverScrollingBottom && lastScrollY == scrollY)
                            if (onOverScrollBottom_ != null) {
                                onOverScrollBottom_.run();
                            }
                        isOverScrollingBottom = false;
                    }, 150);
                }
            }
        } else {
            // Moving off the edge inside 150 ms clears the flag, so the pending check skips its
            // callback.
            isOverScrollingTop = false;
            isOverScrollingBottom = false;
        }

        lastScrollY = scrollY;
    }

    /**
     * A null callback is allowed; the posted check tests for null before running it.
     */
    public void setOnOverScrollBottom(Runnable onOverScrollBottom) {
        this.onOverScrollBottom_ = onOverScrollBottom;
    }

    public void setOnOverScrollTop(Runnable onOverScrollTop) {
        this.onOverScrollTop_ = onOverScrollTop;
    }
}

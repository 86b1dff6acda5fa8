package ru.selranex.androidhelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread.
 */
public final class ToastHelper {
    private static final String TAG = "Grym/ToastHelper";

    private ToastHelper() {
        // private-constructor to prevent instantiation
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(final Context context, final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // A failure to show is only logged, so the caller never sees it.
                try {
                    Toast.makeText(context, text, duration).show();
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to show toast: " + e);
                }
            }
        };
        // Toast.makeText needs a looper thread, so a call from the main thread shows the toast at
        // once and any other thread posts it to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }
}

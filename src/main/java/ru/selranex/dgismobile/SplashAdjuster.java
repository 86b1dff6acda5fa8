/*
 * Shrinks parts of the splash layout by a fixed 48dp when isDgis is true, and does nothing
 * otherwise.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.selranex.logging.Log;

public class SplashAdjuster
{
    private static final String TAG = "Grym/SplashAdjuster";

    private static int dpToPx(Activity activity, int dp) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The conversion divides the horizontal physical density, xdpi, by 160. With xdpi 320,
        // 48dp gives 48 * 2 = 96px, rounded to the nearest int.
        float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Reduces the signature layout height by 48dp and, in landscape orientation, the splash wrapper width by the same amount.
     */
    public static void updateSplash(final Activity activity, View rootView, Configuration configuration, boolean isDgis) {
        if (isDgis) {
            try {
                int offset = dpToPx(activity, 48);

                LinearLayout ll = rootView.findViewById(AppResources.id.signature_bottom_layout);
                ViewGroup.LayoutParams params;

                if (ll != null) {
                    params  = ll.getLayoutParams();
                    // The offset is subtracted from the current height, so each call shrinks the
                    // layout again.
                    params.height -= offset;
                    ll.setLayoutParams(params);
                }

                // The width is reduced only in landscape; in portrait only the signature height
                // changes.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout rl = rootView.findViewById(AppResources.id.splash_wrapper_layout);

                    if (rl != null) {
                        params  = rl.getLayoutParams();
                        params.width -= offset;
                        rl.setLayoutParams(params);
                    }
                }
            } catch (Throwable e) {
                // Any failure is logged as a warning, and changes already applied before it stay
                // in place.
                Log.w(TAG, "Calculating signature height exception: ", e);
            }
        }
    }
}

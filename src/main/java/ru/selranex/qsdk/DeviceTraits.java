/*
 * Adjusts activity windows on devices whose manufacturer and device name match listed values,
 * giving them a fixed background color by day or night mode and rounded clipping of the content
 * view. Both the device match and the corner setting are computed once and cached in static
 * fields. updateViews is the entry point: while the feature is on it sets the background on every
 * call, and it rounds corners only when the current display id is not 2. mTestMode forces the
 * feature on with its own colors and a larger radius.
 */
package ru.selranex.qsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import org.qtproject.qt5.android.bindings.QtActivity;

import ru.selranex.logging.Log;

public class DeviceTraits
{
    private static final String TAG = "Grym/DeviceTraits";

    private static Boolean mRoundCornersEnabled = null;
    /**
     * Null until first asked, then holds the cached device match.
     */
    private static Boolean mIsLixian = null;

    // Use with caution!
    private static boolean mTestMode = false;

    /**
     * Test mode has its own night/day pair; on a matched device only day mode gets the light
     * color, and every other case, including night on a matched device, gets 0xFF000000.
     */
    private static int getBackgroundColor(boolean night)
    {
        return mTestMode
                ? (night ? 0xFF800000 : 0xFFFF8080)
                : (isLixiang() && !night ? 0xFFC1C8D7 : 0xFF000000);
    }

    private static boolean isLixiang()
    {
        // Evaluated once, so changing mTestMode later does not alter the cached result.
        if (null == mIsLixian)
        {
            // LIXIANG review: add device when well known
            mIsLixian = mTestMode || (Build.MANUFACTURER.equals("LI_AUTO") && (
                    Build.DEVICE.startsWith("HU_SS2") ||
                    Build.DEVICE.startsWith("HU_SS3")));
        }
        return mIsLixian;
    }

    /**
     * Cached copy of the device match, computed on first use.
     */
    private static boolean roundCornersEnabled()
    {
        if (null == mRoundCornersEnabled)
        {
            mRoundCornersEnabled = isLixiang();
        }
        return mRoundCornersEnabled;
    }

    /**
     * Rounding is skipped only on the display whose id is 2; any other display id gets rounded
     * corners.
     */
    private static boolean roundCornersNeededNow(@NonNull Activity activity)
    {
        int id = activity.getWindowManager().getDefaultDisplay().getDisplayId();
        boolean result = (id != 2);
        Log.i(TAG, "roundCornersNeededNow: displayId " + id + ", round " + result);
        return result;
    }

    /**
     * Radius in pixels for Outline.setRoundRect: 80 in test mode, 24 on a matched device,
     * otherwise 0, which clips to a square rectangle.
     */
    private static int roundCornersRadius()
    {
        return mTestMode ? 80 : (isLixiang() ? 24 : 0);
    }

    /**
     * Rounds the whole view rectangle, using the view's current width and height each time the
     * system asks for the outline.
     */
    private static class RoundedCornersProvider extends ViewOutlineProvider
    {
        private int mRadius = 0;

        public RoundedCornersProvider(int radius)
        {
            mRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline)
        {
            try
            {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
            catch (Throwable thr)
            {
                Log.e(TAG, "getOutline exception: ", thr);
            }
        }
    }

    /**
     * setClipToOutline(true) is what makes the content take the rounded shape; without it the
     * outline would only shape the shadow.
     */
    public static void applyRoundCorners(@NonNull View view)
    {
        try
        {
            int radius = roundCornersRadius();
            Log.i(TAG, "applyRoundCorners " +  view.getClass().getName() + ", R=" + radius);
            view.setOutlineProvider(new RoundedCornersProvider(radius));
            view.setClipToOutline(true);
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "applyRoundCorners exception: ", thr);
        }
    }

    /**
     * Needs the window's content view; when that view is missing an error is logged and only the
     * background is applied.
     */
    public static void updateViews(@NonNull Activity activity)
    {
        try
        {
            if (roundCornersEnabled())
            {
                Log.i(TAG, "updateViews: apply round cornders");
                applyBackground(activity);
                if (roundCornersNeededNow(activity))
                {
                    View content = activity.findViewById(android.R.id.content);
                    if (null != content)
                    {
                        applyRoundCorners(content);
                    }
                    else
                        Log.e(TAG, "Failed to find content view!");
                }
            }
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "updateViews exception: ", thr);
        }
    }

    private static void applyBackground(@NonNull Activity activity)
    {
        try
        {
            int uiMode = activity.getResources().getConfiguration().uiMode;
            // Only the night bits of uiMode are compared, so e.g. uiMode 0x21 (night yes, normal
            // type) counts as night.
            boolean night = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            int color = getBackgroundColor(night);
            Log.i(TAG, "applyBackground: uiMode=" + String.format("0x%08X", uiMode) + ", night=" + night + ", color=" + String.format("0x%08X", color));
            if (activity instanceof QtActivity)
            {
                QtActivity qtAcivity = (QtActivity)activity;
                // A Qt activity also gets the color through its override field, set before the
                // window background.
                qtAcivity.QT_OVERRIDE_BACKGROUND_COLOR = color;
            }
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "applyBackground exception: ", thr);
        }
    }

    /**
     * True only below API 35 on a matched device; from API 35 on, this returns false.
     */
    public static boolean disableFullscreen()
    {
        // LIXIANG
        return (Build.VERSION.SDK_INT < 35) && isLixiang();
    }

}

/*
 * Wraps Android picture-in-picture support for one activity. It checks whether the device offers
 * the feature and whether the app op allows it, keeps a params builder set with aspect ratio and
 * source rectangle, and enters the mode. setPictureInPictureEnabled must run before
 * enterPictureInPictureModeResult, because it stores the activity that entering uses and applies
 * the params to it. Errors in each method are logged and turned into false or no action.
 */
package ru.selranex.dgismobile;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Process;
import android.util.Rational;

import ru.selranex.logging.Log;

public class PipManager {
    private static final String TAG = "Grym/PictureInPictureManager";

    private Activity mActivity = null;
    /**
     * Null below Android 8, where the picture-in-picture params API does not exist.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PictureInPictureParamsFactory.newBuilder() : null;

    public boolean mPipModeNeeded = false;
    public boolean mNightModePip = false;

    /**
     * Only the application context is kept, so the manager does not hold on to the activity
     * context it was built with.
     */
    private final Context mApplicationContext;

    public PipManager(final Context context) {
        mApplicationContext=context.getApplicationContext();
    }

    /**
     * Without an earlier setPictureInPictureEnabled call the activity is still null, and this
     * returns false through the catch.
     */
    public boolean enterPictureInPictureModeResult() {
        try {
            @SuppressWarnings("deprecation")
            boolean result = mActivity.enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
            return result;
        } catch (Throwable t) {
            Log.e(TAG, "enterPictureInPictureMode exception", t);
            return false;
        }
    }

    public boolean isPipModeAvailable() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                return false;

            PackageManager pm = mApplicationContext.getPackageManager();
            return pm.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } catch (Throwable t) {
            Log.e(TAG, "isPipModeAvailable exception (will return 'false'): ", t);
            return false;
        }
    }

    /**
     * Permission requires the feature, Android 8 or later, and the picture-in-picture app op set
     * to allowed for this app's uid and package. Any other mode, such as ignored or default,
     * counts as not permitted.
     */
    public boolean isPipModePermitted() {
        try {
            if (!isPipModeAvailable())
                return false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return false;

            AppOpsManager appOpsManager = (AppOpsManager) mApplicationContext.getSystemService(Context.APP_OPS_SERVICE);
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                    mApplicationContext.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable t) {
            Log.e(TAG, "isPipModePermitted exception (will return 'false'): ", t);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public void setPictureInPictureEnabled(Activity activity, boolean enabled, int numerator, int denominator, int left, int top, int right, int bottom) {
        try {
            if (!isPipModeAvailable()) {
                Log.e(TAG, "setPictureInPictureEnabled called, when PiP mode unavailables");
                return;
            }
            mActivity = activity;
            // The flag is stored even when disabling. With enabled false the builder keeps its
            // earlier settings, and they are applied again below.
            mPipModeNeeded = enabled;
            if (enabled) {
                // The builder keeps each setting, and the build results here are discarded; only
                // the final build below reaches the activity. Example: 16 and 9 give a 16:9
                // window.
                mPictureInPictureParamsBuilder.setAspectRatio(new Rational(numerator, denominator)).build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mPictureInPictureParamsBuilder.setSourceRectHint(new Rect(left, top, right, bottom)).build();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    mApplicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EXPANDED_PICTURE_IN_PICTURE)) {
                    // On devices that support expanded picture-in-picture, the expanded ratio is
                    // cleared so that only the normal ratio applies.
                    mPictureInPictureParamsBuilder.setExpandedAspectRatio(null);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Seamless resizing is turned off on Android 12 and later.
                    mPictureInPictureParamsBuilder.setSeamlessResizeEnabled(false);
                }
            }
            // Params reach the activity on every call, so the latest ratio and rectangle are in
            // place before entering the mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
            }
        } catch (Throwable t) {
            Log.e(TAG, "setPictureInPictureEnabled exception", t);
        }
    }
}

package ru.selranex.car.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.selranex.androidhelpers.DesktopUtils;
import ru.selranex.logging.Log;

/**
 * Transparent helper that asks for runtime permissions from a context without an activity, and
 * reports the result to the handler taken from sPermissionHandler.
 */
public class PermissionActivity extends Activity {
    private static final String TAG = "Grym/Car/PermActivity";

    // extra keys, used in intents
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_CODE = "requestCode";

    // preferences that remember which permissions the dialog has asked for
    private static final String ASKED_PERMISSIONS = "car_asked_permissions";

    // handler set by Permissions.request before this activity is started
    static PermissionHandler sPermissionHandler = null;
    private PermissionHandler mPermissionHandler = null;
    // set when the settings screen is shown instead of the dialog; its result is read on return
    private boolean mSettingsShown = false;

    private static String[] getGrantedPermissions(final String[] permissions, int[] grantResults) {
        List<String> res = new ArrayList<>();
        // Bounded by both arrays, since the system may return empty results if the request is
        // interrupted.
        for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                res.add(permissions[i]);
        }
        return res.toArray(new String[0]);
    }

    private boolean isDontAskAgainSet(final String[] permissions) {
        for (String permission : permissions) {
            // A denied permission that was asked for before and whose rationale is not to be
            // shown is taken as "don't ask again".
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED  &&
                    getSharedPreferences(ASKED_PERMISSIONS, MODE_PRIVATE).getBoolean(permission, false) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Log.i(TAG, "\"Don't ask again\" has been set for: " + permission);
                return true;
            }
        }
        Log.i(TAG, "\"Don't ask again\" is not set.");
        return false;
    }

    private void requestPermissions() {
        // Taken and cleared at once, so a later recreation of this activity finds null and
        // finishes instead of reusing a stale handler.
        mPermissionHandler = sPermissionHandler;
        sPermissionHandler = null;

        if (mPermissionHandler == null) {
            Log.e(TAG, "Invalid PermissionHandler");
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "Invalid intent");
            finish();
            return;
        }

        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        // -1 is the missing-extra sentinel, so -1 cannot be used as a real request code.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        if (permissions == null || requestCode == -1) {
            Log.e(TAG, "Invalid intent");
            finish();
            return;
        }

        if (isDontAskAgainSet(permissions)) {
            Log.d(TAG, "Displaying system settings for the application...");
            // The settings screen gives no result callback, so the handler is answered from
            // onRestart, when the user comes back.
            mSettingsShown = true;
            DesktopUtils.showApplicationSettings(this);
        } else {
            Log.d(TAG, "Displaying normal permission dialog...");
            SharedPreferences.Editor asked = getSharedPreferences(ASKED_PERMISSIONS, MODE_PRIVATE).edit();
            for (String permission : permissions)
                asked.putBoolean(permission, true);
            asked.apply();
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mPermissionHandler == null) {
            finish();
            return;
        }

        String[] granted = getGrantedPermissions(permissions, grantResults);

        mPermissionHandler.onResult(requestCode, granted);
        // Cleared before finish so that the following onStop does not report a second, empty
        // result.
        mPermissionHandler = null;

        finish();
    }

    /**
     * Reports what the user granted in the settings screen on coming back from it, and finishes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mPermissionHandler == null || !mSettingsShown)
            return;

        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; ++i)
            grantResults[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
        onRequestPermissionsResult(getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1), permissions, grantResults);
    }

    /**
     * Reports an empty grant list when the activity stops without a result while the dialog is
     * shown. This can fire again on each later stop until a result arrives.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mPermissionHandler == null || mSettingsShown)
            return;

        Intent intent = getIntent();
        if (intent == null)
            return;

        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        if (requestCode == -1)
            return;

        String[] result = new String[0];
        mPermissionHandler.onResult(requestCode, result);
    }
}

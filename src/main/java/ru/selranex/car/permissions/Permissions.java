/*
 * Requests runtime permissions from any Context. request first checks which of the given
 * permissions are still denied, and it answers the handler at once when none are. Otherwise it
 * stores the handler in a static field of PermissionActivity. It then starts that activity with
 * only the denied permissions and the request code, and the activity asks the user and reports the
 * result.
 */
package ru.selranex.car.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private static String[] getNotGrantedPermissions(Context context, final String[] permissions) {
        List<String> res = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                res.add(permission);
        }
        return res.toArray(new String[0]);
    }

    public static void request(@NonNull Context context, @NonNull final String[] permissions, int requestCode, @NonNull PermissionHandler handler) {
        String[] notGrantedPermissions = getNotGrantedPermissions(context, permissions);
        if (notGrantedPermissions.length == 0) {
            // The handler receives the caller's full array here, because every permission in it is
            // already granted.
            handler.onResult(requestCode, permissions);
            return;
        }

        // Only one pending handler is held, so a second request made before the activity reads
        // this field replaces the first.
        PermissionActivity.sPermissionHandler = handler;

        Intent intent = new Intent(context, PermissionActivity.class);
        // restrict the intent to this application's package
        intent.setPackage(context.getPackageName());

        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, notGrantedPermissions);
        intent.putExtra(PermissionActivity.EXTRA_REQUEST_CODE, requestCode);

        // This flag is needed to start an activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}

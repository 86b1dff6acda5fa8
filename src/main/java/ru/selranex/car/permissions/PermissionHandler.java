/*
 * Callback that receives a request code and the granted permissions.
 */
package ru.selranex.car.permissions;

import androidx.annotation.NonNull;

public interface PermissionHandler {
    void onResult(int requestCode, @NonNull String[] permissions);
}

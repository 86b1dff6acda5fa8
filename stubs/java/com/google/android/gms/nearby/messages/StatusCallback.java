/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** Told when the user's Nearby permission for this app changes. */
public abstract class StatusCallback {
    public void onPermissionChanged(boolean permissionGranted) {}
}

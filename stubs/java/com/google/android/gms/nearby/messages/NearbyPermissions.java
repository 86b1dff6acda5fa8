/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** Permission bits for MessagesOptions.Builder.setPermissions. */
public class NearbyPermissions {
    /** Bluetooth Low Energy scanning only. */
    public static final int BLE = 2;

    private NearbyPermissions() {}
}

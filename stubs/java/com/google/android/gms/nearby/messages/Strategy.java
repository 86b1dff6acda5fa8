/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** How a subscription discovers nearby devices. */
public class Strategy {
    /** Discover by Bluetooth Low Energy scanning only. */
    public static final Strategy BLE_ONLY = new Strategy("BLE_ONLY");

    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Strategy{" + name + "}";
    }
}

/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** Told about the life of a subscription. */
public abstract class SubscribeCallback {
    /** Called when the subscription is no longer active. */
    public void onExpired() {}
}

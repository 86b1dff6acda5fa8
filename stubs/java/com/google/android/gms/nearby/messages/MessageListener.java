/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** Receives the messages found and lost by a subscription. */
public abstract class MessageListener {
    public void onFound(Message message) {}

    public void onLost(Message message) {}
}

/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** A Nearby message: an opaque byte payload. */
public class Message {
    private final byte[] content;

    /**
     * Public in Play services; package-private here.
     */
    Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}

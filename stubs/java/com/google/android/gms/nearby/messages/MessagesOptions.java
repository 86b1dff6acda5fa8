/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

/** Options for a MessagesClient: which Nearby permissions it asks for. */
public class MessagesOptions {
    private final int permissions;

    private MessagesOptions(int permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private int permissions;

        public Builder() {}

        /** A bit mask of NearbyPermissions values. */
        public Builder setPermissions(int permissions) {
            this.permissions = permissions;
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions(permissions);
        }
    }
}

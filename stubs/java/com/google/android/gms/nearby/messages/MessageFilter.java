/* Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby; not served by any registry here): only the members this app calls. */
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Which messages a subscription matches; here only iBeacon ids. */
public class MessageFilter {
    private final List<IBeaconIdFilter> iBeaconIds;

    private MessageFilter(List<IBeaconIdFilter> iBeaconIds) {
        this.iBeaconIds = Collections.unmodifiableList(new ArrayList<>(iBeaconIds));
    }

    /** One iBeacon id to match; a null major or minor matches any value. */
    private static final class IBeaconIdFilter {
        final UUID proximityUuid;
        final Short major;
        final Short minor;

        IBeaconIdFilter(UUID proximityUuid, Short major, Short minor) {
            this.proximityUuid = proximityUuid;
            this.major = major;
            this.minor = minor;
        }
    }

    public static final class Builder {
        private final List<IBeaconIdFilter> iBeaconIds = new ArrayList<>();

        public Builder() {}

        public Builder includeIBeaconIds(UUID proximityUuid, Short major, Short minor) {
            iBeaconIds.add(new IBeaconIdFilter(proximityUuid, major, minor));
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(iBeaconIds);
        }
    }
}

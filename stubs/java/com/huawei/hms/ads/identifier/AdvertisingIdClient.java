/* Stand-in for the Huawei HMS ads identifier (com.huawei.hms:ads-identifier; not served by any registry here): only the members this app calls. */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/** Reads the OAID from HMS Core, which is not on this device. */
public class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    /** Always throws: there is no HMS Core service to ask. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Always throws; the HMS client answers wherever HMS Core is installed.
        throw new IOException("HMS Core is not available on this device");
    }

    /** An advertising id and its limit-tracking flag. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}

/* Stand-in for Firebase Remote Config, pre-v19 API (com.google.firebase:firebase-config; not served by any registry here): only the members this app calls. */
package com.google.firebase.remoteconfig;

/** A snapshot of the fetch state and settings of a FirebaseRemoteConfig. */
public class FirebaseRemoteConfigInfo {
    private final int lastFetchStatus;
    private final long fetchTimeMillis;
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(int lastFetchStatus, long fetchTimeMillis,
                             FirebaseRemoteConfigSettings configSettings) {
        this.lastFetchStatus = lastFetchStatus;
        this.fetchTimeMillis = fetchTimeMillis;
        this.configSettings = configSettings;
    }

    /** One of the FirebaseRemoteConfig.LAST_FETCH_STATUS_* values. */
    public int getLastFetchStatus() {
        return lastFetchStatus;
    }

    /** Time of the last successful fetch, or -1 when there has been none. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}

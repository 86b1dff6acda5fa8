/* Stand-in for myTracker (com.my.tracker:mytracker-sdk; not served by any registry here): only the members this app calls. */
package com.my.tracker;

import java.util.HashMap;
import java.util.Map;

/** User parameters attached to tracked events. */
public final class MyTrackerParams {
    private String customUserId;
    private final Map<String, String> customParams = new HashMap<>();

    MyTrackerParams() {}

    public synchronized void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public synchronized void setCustomParam(String key, String value) {
        customParams.put(key, value);
    }
}

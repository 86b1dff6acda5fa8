/* Stand-in for myTracker (com.my.tracker:mytracker-sdk; not served by any registry here): only the members this app calls. */
package com.my.tracker;

/** User parameters attached to tracked events; no event is sent here, so they are not kept. */
public final class MyTrackerParams {
    MyTrackerParams() {}

    public void setCustomUserId(String customUserId) {
    }

    public void setCustomParam(String key, String value) {
    }
}

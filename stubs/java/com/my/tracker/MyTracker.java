/* Stand-in for myTracker (com.my.tracker:mytracker-sdk; not served by any registry here): only the members this app calls. */
package com.my.tracker;

import android.app.Application;

import java.util.Map;

/** The tracker of this process. Nothing is started and no event is ever sent. */
public final class MyTracker {
    private static final MyTrackerParams trackerParams = new MyTrackerParams();
    private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();

    private MyTracker() {}

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    /**
     * Ignored here; myTracker turns on its debug logging.
     */
    public static void setDebugMode(boolean enabled) {
    }

    /** Starts nothing: there is no tracking server here. */
    public static void initTracker(String key, Application app) {
    }

    /** Sends nothing: there is no tracking server here. */
    public static void trackEvent(String name, Map<String, String> eventParams) {
    }
}

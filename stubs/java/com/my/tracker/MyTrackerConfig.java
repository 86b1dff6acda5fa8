/* Stand-in for myTracker (com.my.tracker:mytracker-sdk; not served by any registry here): only the members this app calls. */
package com.my.tracker;

/** What the tracker tracks on its own. */
public final class MyTrackerConfig {
    private boolean trackingLaunchEnabled;
    private boolean autotrackingPurchaseEnabled;
    private boolean trackingLocationEnabled;
    private boolean trackingPreinstallEnabled;

    MyTrackerConfig() {}

    public synchronized void setTrackingLaunchEnabled(boolean enabled) {
        trackingLaunchEnabled = enabled;
    }

    public synchronized void setAutotrackingPurchaseEnabled(boolean enabled) {
        autotrackingPurchaseEnabled = enabled;
    }

    public synchronized void setTrackingLocationEnabled(boolean enabled) {
        trackingLocationEnabled = enabled;
    }

    public synchronized void setTrackingPreinstallEnabled(boolean enabled) {
        trackingPreinstallEnabled = enabled;
    }
}

/* Stand-in for myTracker (com.my.tracker:mytracker-sdk; not served by any registry here): only the members this app calls. */
package com.my.tracker;

/** What the tracker tracks on its own; nothing is tracked here, so the settings are not kept. */
public final class MyTrackerConfig {
    MyTrackerConfig() {}

    public void setTrackingLaunchEnabled(boolean enabled) {
    }

    public void setAutotrackingPurchaseEnabled(boolean enabled) {
    }

    public void setTrackingLocationEnabled(boolean enabled) {
    }

    public void setTrackingPreinstallEnabled(boolean enabled) {
    }
}

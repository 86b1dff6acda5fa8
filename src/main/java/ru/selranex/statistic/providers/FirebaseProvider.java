/*
 * Thin wrapper over one FirebaseAnalytics instance obtained in the constructor; each method
 * forwards directly to it with no error handling, so SDK exceptions reach the caller.
 */
package ru.selranex.statistic.providers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseProvider {
    private FirebaseAnalytics mFirebaseAnalytics = null;

    public FirebaseProvider(@NonNull Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Packs the two strings under content_type and item_name, the same keys MyTrackerProvider uses
     * in its three-argument trackEvent.
     */
    public void logEvent(String eventName, String contentType, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_name", itemName);
        logEvent(eventName, bundle);
    }

    public void setUserId(String uid) {
        mFirebaseAnalytics.setUserId(uid);
    }

    public void setUserProperty(String propName, String propValue) {
        mFirebaseAnalytics.setUserProperty(propName, propValue);
    }

    public void logEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}

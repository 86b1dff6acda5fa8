/*
 * Reads the campaign and public_user_id strings from a push bundle, giving an empty string when a
 * key is absent.
 */
package ru.selranex.firebase;

import android.os.Bundle;

public abstract class BundleExtras {
    public static String getCampaign(Bundle bundle) {
        return bundle.getString("campaign", "");
    }

    public static String getPublicUserId(Bundle bundle) {
        return bundle.getString("public_user_id", "");
    }
}

/* Stand-in for the VK SDK (com.vk.api.sdk, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.vk.api.sdk.auth;

import android.os.Bundle;

/**
 * A signed-in user's access token, with its secret and the user's e-mail (each may be null).
 */
public final class VKAccessToken {
    /** Key of the nested bundle that {@link #fillBundle(Bundle)} writes. */
    public static final String BUNDLE_KEY = "vk_access_token";

    private final String mAccessToken;
    private final String mSecret;
    private final String mEmail;

    public VKAccessToken(String accessToken, String secret, String email) {
        mAccessToken = accessToken;
        mSecret = secret;
        mEmail = email;
    }

    /**
     * Puts a bundle under "vk_access_token" into the given one, holding "access_token", "secret"
     * and "email".
     */
    public void fillBundle(Bundle bundle) {
        Bundle token = new Bundle();
        token.putString("access_token", mAccessToken);
        token.putString("secret", mSecret);
        token.putString("email", mEmail);
        bundle.putBundle(BUNDLE_KEY, token);
    }
}

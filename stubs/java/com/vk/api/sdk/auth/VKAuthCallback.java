/* Stand-in for the VK SDK (com.vk.api.sdk, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

/**
 * Receives the outcome of a login: exactly one of the two methods is called.
 */
public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException authException);
}

/* Stand-in for the VK SDK (com.vk.api.sdk, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.vk.api.sdk.exceptions;

/**
 * Why a login failed.
 */
public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}

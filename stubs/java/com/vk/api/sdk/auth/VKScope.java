/* Stand-in for the VK SDK (com.vk.api.sdk, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.vk.api.sdk.auth;

/**
 * Access rights asked for at login.
 */
public enum VKScope {
    EMAIL,
    OFFLINE
}

/*
 * Serializable auth event payload for the native web view, where only eventType must be given and
 * authType and typeFront have fixed defaults.
 */
package app.di

import kotlinx.serialization.Serializable

@Serializable
data class NativeWebViewForAuth(
    val authType: String = "SID",
    val typeFront: String = "app",
    val channel: String? = null,
    val partnerName: String? = null,
    val sdkVersion: String? = null,
    val clientId: String? = null,
    val screenType: String? = null,
    val finalEvent: String? = null,
    val eventType: String,
    val eventCategory: String? = "webView",
) : ListenerMarker {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    val errorMessage: String = "SID_Auth native"

    companion object
}

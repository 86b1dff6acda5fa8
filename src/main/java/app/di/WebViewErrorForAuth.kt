/*
 * Serializable payload for an auth web view error; unlike the native payload, it has no defaults,
 * so every field must be passed.
 */
package app.di

import kotlinx.serialization.Serializable

@Serializable
data class WebViewErrorForAuth(
    val authType: String,
    val typeFront: String,
    val eventCategory: String?,
    val channel: String?,
    val partnerName: String?,
    val sdkVersion: String?,
    val clientId: String?,
    val errorLink: String?,
    val uriIsNull: Boolean,
) : ListenerMarker {
    /**
     * Declared in the body, so equality, hashing and toString ignore it.
     */
    val errorMessage: String = "SID_Auth webview error"

    companion object
}

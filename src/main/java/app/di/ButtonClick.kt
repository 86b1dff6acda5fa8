/*
 * Data holder for the nullable fields of a login button click event.
 */
package app.di

internal data class ButtonClick(
    val sdkVersion: String?,
    val clientId: String?,
    val partnerName: String?,
    val logUid: String?,
    val authApp: String?,
    val channel: String?,
    val personalView: String?,
    val authType: String?,
    val eventCategory: String?
) : ListenerMarker {

    /**
     * Declared in the body, so equals, hashCode, copy and toString leave it out.
     */
    val eventName: String = "SID Login Button Click"
}

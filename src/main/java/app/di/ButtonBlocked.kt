/*
 * Data record of a blocked-login event's optional details, with a fixed blockTitle string, tagged
 * as a ListenerMarker.
 */
package app.di

internal data class ButtonBlocked(
    val reason: String?,
    val sdkVersion: String?,
    val clientId: String?,
    val partnerName: String?,
    val eventCategory: String?
) : ListenerMarker {
    val blockTitle: String = "SID Login Blocked"

    companion object
}

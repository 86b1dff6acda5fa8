/*
 * Analytics event data with two required strings, seven nullable ones and a fixed text note.
 */
package app.di

data class OpenWebViewForAuth(
    val authType: String,
    val typeFront: String,
    val channel: String?,
    val logUid: String?,
    val partnerName: String?,
    val sdkVersion: String?,
    val clientId: String?,
    val isDefaultColor: String?,
    val eventCategory: String?,
): AnalyticsEvent() {
    /**
     * Declared in the body, so it is left out of equals, hashCode, toString and copy.
     */
    val openBrowserNote = "SID_AUTH open browser"


    companion object
}

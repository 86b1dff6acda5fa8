/*
 * An analytics event carrying identifiers for one authentication log entry; every field except
 * authType and typeFront may be null.
 */
package app.di

data class LogUIDAuth(
    val authType: String,
    val typeFront: String,
    val eventCategory: String?,
    val channel: String?,
    val partnerName: String?,
    val sdkVersion: String?,
    val clientId: String?,
    val logUID: String?,
    val authLogUID: String?,
) : AnalyticsEvent() {
    /**
     * Declared in the body, so it is left out of the generated equals, hashCode and toString.
     */
    val logTag: String = "SID_Auth log uid"

    companion object
}

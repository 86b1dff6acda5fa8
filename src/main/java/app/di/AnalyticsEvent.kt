package app.di

/**
 * An analytics event: its fields by name, in the order they were given. Each constructor is one
 * event shape the SDK sends; event classes with their own fields (LogUIDAuth) extend the empty one.
 */
open class AnalyticsEvent(val params: Map<String, String?>) {

    /**
     * The three event shapes differ only in parameter count (6, 5, 9), which is what picks the
     * constructor; a new shape must not reuse a count.
     */
    constructor() : this(emptyMap())

    /** An auth dialog event (shown, closed). */
    constructor(
        type: String,
        sbUrl: String?,
        sessionId: String?,
        sdkVersion: String?,
        clientId: String?,
        title: String?,
    ) : this(
        linkedMapOf(
            "type" to type,
            "sbUrl" to sbUrl,
            "sessionId" to sessionId,
            "sdkVersion" to sdkVersion,
            "clientId" to clientId,
            "title" to title,
        )
    )

    /** A web view screen event (e.g. "webViewNotAllow" / "Show"). */
    constructor(
        sessionId: String?,
        appVersion: String?,
        source: String?,
        type: String,
        status: String?,
    ) : this(
        linkedMapOf(
            "sessionId" to sessionId,
            "appVersion" to appVersion,
            "source" to source,
            "type" to type,
            "status" to status,
        )
    )

    /** The "AUTH" event sent when sign-in starts. */
    constructor(
        eventCategory: String?,
        channel: String?,
        sbUrl: String?,
        sessionId: String?,
        sdkVersion: String?,
        sdkBuild: String?,
        clientId: String?,
        isPrimaryDefault: String?,
        type: String,
    ) : this(
        linkedMapOf(
            "eventCategory" to eventCategory,
            "channel" to channel,
            "sbUrl" to sbUrl,
            "sessionId" to sessionId,
            "sdkVersion" to sdkVersion,
            "sdkBuild" to sdkBuild,
            "clientId" to clientId,
            "isPrimaryDefault" to isPrimaryDefault,
            "type" to type,
        )
    )

    /**
     * Prints params in insertion order, with nulls kept, e.g. AnalyticsEvent{sessionId=s1,
     * appVersion=null, source=web, type=Show, status=null}.
     */
    override fun toString(): String = "AnalyticsEvent$params"
}

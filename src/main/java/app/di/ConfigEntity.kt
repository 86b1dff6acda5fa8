package app.di

import app.sid.ServiceEndpoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The SDK config as stored on the device (ConfigStorage writes it as JSON under "sid_config"),
 * built from a ConfigResponse and the stand it was loaded for, and stamped with the time it was
 * built (timestamp, -1 when unknown). Serialized by ConfigEntitySerializer as
 * "sid.sdk.config.data.models.ConfigEntity"; versionData and timestamp are the elements
 * "versions" and "cacheTime" there.
 */
@Serializable(with = ConfigEntitySerializer::class)
data class ConfigEntity(
    val blackList: Set<String>? = null,
    val sidOidcWebUrl: String? = null,
    val oidcUrlMap: Map<String, String>? = null,
    val toggles: ToggleSettings? = null,
    val versionData: VersionSdkData? = null,
    val ssoOpenIn: String? = "browser",
    val defaults: Defaults? = Defaults(ssoOpenIn ?: "browser"),
    val hostWhiteList: Set<String>? = emptySet(),
    val app2appDialogList: Set<String>? = emptySet(),
    val updateTimeAppToken: Int?,
    val updateTimeAppTokenMap: Map<String, String>? = emptyMap(),
    val sidWebViewEnabledMap: Map<String, Boolean>? = emptyMap(),
    val timestamp: Long? = -1,
    val stand: ServiceEndpoint? = ServiceEndpoint.PROM,
) {

    /**
     * Used by ConfigEntitySerializer: bit i of seenFields is set when element i was read; an
     * element whose bit is clear takes its default. updateTimeAppToken (bit 9) is required.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        seenFields: Int,
        blackList: Set<*>?,
        sidOidcWebUrl: String?,
        oidcUrlMap: Map<*, *>?,
        toggles: ToggleSettings?,
        versionData: VersionSdkData?,
        ssoOpenIn: String?,
        defaults: Defaults?,
        hostWhiteList: Set<*>?,
        app2appDialogList: Set<*>?,
        updateTimeAppToken: Int?,
        updateTimeAppTokenMap: Map<*, *>?,
        sidWebViewEnabledMap: Map<*, *>?,
        timestamp: Long?,
        stand: ServiceEndpoint?,
    ) : this(
        blackList = if (seenFields and 1 == 0) null else blackList as Set<String>?,
        sidOidcWebUrl = if (seenFields and 2 == 0) null else sidOidcWebUrl,
        oidcUrlMap = if (seenFields and 4 == 0) null else oidcUrlMap as Map<String, String>?,
        toggles = if (seenFields and 8 == 0) null else toggles,
        versionData = if (seenFields and 16 == 0) null else versionData,
        ssoOpenIn = if (seenFields and 32 == 0) "browser" else ssoOpenIn,
        defaults = if (seenFields and 64 == 0) {
            // A missing defaults is rebuilt from ssoOpenIn as decided above, as the primary
            // constructor does. For example, seenFields 544 (bits 5 and 9) with ssoOpenIn "app"
            // gives Defaults("app"), and a ssoOpenIn read as null gives Defaults("browser").
            Defaults((if (seenFields and 32 == 0) "browser" else ssoOpenIn) ?: "browser")
        } else {
            // A defaults element read as null stays null; only an absent one is rebuilt.
            defaults
        },
        hostWhiteList = if (seenFields and 128 == 0) emptySet() else hostWhiteList as Set<String>?,
        app2appDialogList = if (seenFields and 256 == 0) emptySet() else app2appDialogList as Set<String>?,
        updateTimeAppToken = if (seenFields and 512 == 0) {
            // Only this element has no default, so a stored config without it fails to decode.
            // Example: seenFields 512 alone decodes, with blackList null, ssoOpenIn "browser",
            // empty sets and maps, timestamp -1 and stand PROM.
            throw SerializationException(
                "Field 'updateTimeAppToken' is required for type with serial name " +
                    "'sid.sdk.config.data.models.ConfigEntity', but it was missing"
            )
        } else {
            // Present but null is accepted; only absence throws.
            updateTimeAppToken
        },
        updateTimeAppTokenMap = if (seenFields and 1024 == 0) emptyMap() else updateTimeAppTokenMap as Map<String, String>?,
        sidWebViewEnabledMap = if (seenFields and 2048 == 0) emptyMap() else sidWebViewEnabledMap as Map<String, Boolean>?,
        timestamp = if (seenFields and 4096 == 0) -1 else timestamp,
        stand = if (seenFields and 8192 == 0) ServiceEndpoint.PROM else stand,
    )

    /**
     * Array index, bit position in seenFields and descriptor element order must stay aligned.
     * Adding or reordering an element means changing all three together; for example, index and
     * bit 13 are stand.
     */
    companion object {
        /**
         * Element serializers by descriptor index, for the elements whose serializer is a
         * collection or enum one (0, 2, 7, 8, 10, 11, 13); the others are null.
         */
        val serializers: Array<KSerializer<*>?> = arrayOf(
            SetSerializer(String.serializer()),
            null,
            MapSerializer(String.serializer(), String.serializer()),
            null,
            null,
            null,
            null,
            SetSerializer(String.serializer()),
            SetSerializer(String.serializer()),
            null,
            MapSerializer(String.serializer(), String.serializer()),
            MapSerializer(String.serializer(), Boolean.serializer()),
            null,
            ServiceEndpoint.serializer(),
        )
    }
}

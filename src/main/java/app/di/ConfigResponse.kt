package app.di

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing any key still decodes. Absent nullable fields
 * stay null, while sets fall back to empty, versionData to VersionSdkData(), and ssoOpenIn to
 * "browser".
 */
@Serializable
data class ConfigResponse(
    @SerialName("blackList")
    val blackList: Set<String> = emptySet(),
    @SerialName("sidOidcWebUrl")
    val sidOidcWebUrl: String? = null,
    @SerialName("oidcUrlMap")
    val oidcUrlMap: Map<String, String>? = null,
    @SerialName("toggles")
    val toggles: @Serializable(with = ToggleSettingsSerializer::class) ToggleSettings? = null,
    @SerialName("versionData")
    val versionData: VersionSdkData = VersionSdkData(),
    @SerialName("ssoOpenIn")
    val ssoOpenIn: String = "browser",
    @SerialName("defaults")
    val defaults: Defaults? = null,
    @SerialName("hostWhiteList")
    val hostWhiteList: Set<String> = emptySet(),
    @SerialName("app2appDialogList")
    val app2appDialogList: Set<String> = emptySet(),
    @SerialName("updateTimeAppToken")
    val updateTimeAppToken: Int? = null,
    @SerialName("updateTimeAppTokenMap")
    val updateTimeAppTokenMap: Map<String, String>? = null,
    @SerialName("sidWebViewEnabledMap")
    val sidWebViewEnabledMap: Map<String, Boolean>? = null,
)

/*
 * Builds a ConfigModel for one partner from a ConfigResponse receiver. Each per-partner map is
 * searched by partner name regardless of case, and a missing or unusable entry falls back to a
 * global field and then to a fixed default. The result also carries the given stand and the time
 * it was built.
 */
package app.di

import android.webkit.URLUtil
import app.sid.ServiceEndpoint
import java.util.Calendar
import java.util.Locale

/**
 * Computed once, when the file's top-level values are initialized. It serves both as the fallback
 * URL and as the value that getChosenUrl compares against.
 */
val promValue = UrlNormalizer.normalize(ServiceEndpoint.PROM.url)

fun ConfigResponse.createRequest(partnerID: String, stand: ServiceEndpoint): ConfigModel {
    // Lowercased once so each map lookup below matches partner keys regardless of case. find takes
    // the first matching entry in iteration order.
    val currentLowercasePartnerName: String = partnerID.lowercase()
    val blackList = this.blackList
    val versionData = this.versionData
    val hostWhiteList = this.hostWhiteList

    // Example: partnerID "Shop" with the entry "SHOP" to "5" gives 5. A value "abc" fails
    // toIntOrNull and falls to updateTimeAppToken, or to 1 if that is null.
    val actualUpdateTimeAppToken = this.updateTimeAppTokenMap
        ?.entries
        ?.find { (partnerName, _) -> partnerName.lowercase() == currentLowercasePartnerName }
        ?.value
        ?.toIntOrNull() ?: (this.updateTimeAppToken ?: 1)

    fun getChosenUrl(): String {
        val url = this.oidcUrlMap
            ?.entries
            ?.find { (partnerName, _) -> partnerName.lowercase() == currentLowercasePartnerName }
            ?.value
            ?: this.sidOidcWebUrl

        // A null URL, one equal to promValue, or one URLUtil rejects all end at promValue, so
        // oidcWebUrl is never null.
        return if (url == null || url == promValue) {
            promValue
        } else {
            if (URLUtil.isValidUrl(url)) {
                url
            } else {
                promValue
            }
        }
    }

    val actualDefaults = this.defaults ?: Defaults(this.ssoOpenIn ?: "browser")

    // The partner map entry wins over the global toggle; with neither, webview is off.
    val webViewEnabled = this.sidWebViewEnabledMap
        ?.entries
        ?.find { (partnerName, _) -> partnerName.lowercase() == currentLowercasePartnerName }
        ?.value ?: toggles?.sidWebViewEnabled ?: false

    val actualTogles = if (this.toggles != null) {
        // The dialog is on for every partner when the global flag is set; otherwise it is on only
        // for partners listed in app2appDialogList.
        val dialog = this.toggles.app2appDialogEnabled || this.app2appDialogList.map {
            it.lowercase(Locale.getDefault())
        }.contains(currentLowercasePartnerName)
        // ToggleSettings is a Java class, so its arguments go by position: sidWebViewEnabled,
        // sidDOIDC2AppEnabled, sidAppTokenEnabled, app2appDialogEnabled.
        ToggleSettings(
            webViewEnabled,
            this.toggles.sidDOIDC2AppEnabled,
            this.toggles.sidAppTokenEnabled,
            dialog
        )
    } else {
        // Without toggles, webview is forced off even if a partner map entry enabled it.
        // sidDOIDC2AppEnabled and sidAppTokenEnabled keep their defaults, true.
        ToggleSettings(
            false,
            true,
            true,
            this.app2appDialogList.map { it.lowercase(Locale.getDefault()) }
                .contains(currentLowercasePartnerName)
        )
    }

    // Stored as cacheTime, in milliseconds since the epoch, at the moment the model is built.
    val now: Long = Calendar.getInstance().timeInMillis

    return ConfigModel(
        blackList = blackList,
        stand = stand,
        oidcWebUrl = getChosenUrl(),
        toggles = actualTogles,
        versionData = versionData,
        defaults = actualDefaults,
        hostWhiteList = hostWhiteList,
        updateTimeAppToken = actualUpdateTimeAppToken,
        cacheTime = now
    )
}

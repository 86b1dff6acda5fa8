/*
 * Turns a config response into a stored ConfigEntity and derives a per-partner ConfigModel from
 * it. buildRequest lowercases the partner ID once and passes it as the key to resolveUrl,
 * getIntParam and getFlags. Each of these looks up the key in a per-partner map, lowercasing the
 * map keys, and falls back to a global value. Callers of those three functions must therefore pass
 * a key that is already lowercase.
 */
package app.di

import android.webkit.URLUtil
import app.sid.ServiceEndpoint
import java.util.Calendar
import java.util.Locale

object LinkResolver {

    /**
     * Takes the partner's oidcUrlMap entry, else sidOidcWebUrl, and falls back to the normalized
     * stand URL, or PROM's URL when no stand is set.
     */
    fun resolveUrl(config: ConfigEntity, key: String): String {
        val standardUrl = config.stand?.url ?: ServiceEndpoint.PROM.url
        val normalizedStandardUrl = UrlNormalizer.normalize(standardUrl)
        
        // map → default → null
        val entry = config.oidcUrlMap?.entries?.firstOrNull { it.key.lowercase() == key }
        val value = entry?.value ?: config.sidOidcWebUrl
        
        // Example: a candidate equal to the normalized stand URL, or one that fails
        // URLUtil.isValidUrl, yields the normalized stand URL.
        val finalUrl = if (value != null && value != normalizedStandardUrl && URLUtil.isValidUrl(value)) {
            value
        } else {
            normalizedStandardUrl
        }
        return finalUrl
    }

    /**
     * Copies the response fields and stamps the current time, which buildRequest later passes on
     * as cacheTime. A missing defaults is built from ssoOpenIn, or from "browser" when that is
     * null too.
     */
    fun createConfig(response: ConfigResponse, stand: ServiceEndpoint): ConfigEntity {
        return ConfigEntity(
            blackList = response.blackList,
            sidOidcWebUrl = response.sidOidcWebUrl,
            oidcUrlMap = response.oidcUrlMap,
            toggles = response.toggles,
            versionData = response.versionData,
            ssoOpenIn = response.ssoOpenIn,
            defaults = response.defaults ?: Defaults(response.ssoOpenIn ?: "browser"),
            hostWhiteList = response.hostWhiteList,
            app2appDialogList = response.app2appDialogList,
            updateTimeAppToken = response.updateTimeAppToken,
            updateTimeAppTokenMap = response.updateTimeAppTokenMap,
            sidWebViewEnabledMap = response.sidWebViewEnabledMap,
            timestamp = Calendar.getInstance().timeInMillis,
            stand = stand
        )
    }

    /**
     * Parses the partner's updateTimeAppTokenMap entry as an Int. Example: a value "abc" with
     * updateTimeAppToken null gives 1, and a missing key gives the same fallback.
     */
    fun getIntParam(config: ConfigEntity, key: String): Int {
        val default = config.updateTimeAppToken ?: 1
        val value = config.updateTimeAppTokenMap
            ?.entries
            ?.firstOrNull { it.key.lowercase() == key }
            ?.value
            ?.toIntOrNull()

        return value ?: default
    }

    /**
     * The WebView flag comes from the partner's sidWebViewEnabledMap entry, else the global
     * toggle, else false.
     */
    fun getFlags(config: ConfigEntity, key: String): ToggleSettings {
        val toggles = config.toggles
        val isWebViewEnabled = config.sidWebViewEnabledMap
            ?.entries
            ?.firstOrNull { entry -> entry.key.lowercase() == key }
            ?.value ?: (toggles?.sidWebViewEnabled ?: false)

        // App-to-app is on for every partner when the global toggle is true. Otherwise it is on
        // only for partners listed in app2appDialogList, compared in lowercase using the default
        // locale.
        val isApp2AppEnabled = if (toggles?.app2appDialogEnabled == true) {
            true
        } else {
            val lowered = config.app2appDialogList?.map { it.lowercase(Locale.getDefault()) }
            lowered?.contains(key) ?: false
        }

        // Without toggles, the remaining ToggleSettings fields keep their defaults (true).
        val settings = if (toggles != null)
            ToggleSettings(
                isWebViewEnabled,
                toggles.sidDOIDC2AppEnabled,
                toggles.sidAppTokenEnabled,
                isApp2AppEnabled
            )
        else
            ToggleSettings(
                isWebViewEnabled,
                true,
                true,
                isApp2AppEnabled
            )

        return settings
    }

    /**
     * runCatching turns any exception raised while building the model into null. A missing
     * timestamp becomes -1 and a missing stand becomes PROM.
     */
    fun buildRequest(config: ConfigEntity, partnerID: String): ConfigModel? {
        val key = partnerID.lowercase()
        return runCatching {
            ConfigModel(
                blackList = config.blackList ?: emptySet(),
                versionData = config.versionData ?: VersionSdkData(),
                hostWhiteList = config.hostWhiteList ?: emptySet(),
                updateTimeAppToken = getIntParam(config, key),
                oidcWebUrl = resolveUrl(config, key),
                defaults = config.defaults ?: Defaults(config.ssoOpenIn ?: "browser"),
                toggles = getFlags(config, key),
                cacheTime = config.timestamp ?: -1,
                stand = config.stand ?: ServiceEndpoint.PROM
            )
        }.getOrNull()
    }
}

/*
 * Holds configuration values with defaults. A ConfigModel() with no arguments targets the PROM
 * endpoint, uses its URL after UrlNormalizer, and has empty black and white lists.
 */
package app.di

import app.sid.ServiceEndpoint

data class ConfigModel(
    val blackList: Set<String> = emptySet(),
    val stand: ServiceEndpoint = ServiceEndpoint.PROM,
    val oidcWebUrl: String = UrlNormalizer.normalize(ServiceEndpoint.PROM.url),
    val toggles: ToggleSettings = ToggleSettings(false, true, true, false),
    val versionData: VersionSdkData = VersionSdkData(),
    val defaults: Defaults = Defaults("browser"),
    val hostWhiteList: Set<String> = emptySet(),
    val updateTimeAppToken: Int = 1,
    val cacheTime: Long = -1,
)

package app.di

import kotlinx.serialization.Serializable

/** Analytics event for a press on the SID button. */
@Serializable
data class ButtonClickEvent(
    val cs: String?,
    val versionSdkCs: String?,
    val versionSdkNative: String?,
    val uuid: String?,
    val appPackage: String?,
    val path: String?,
    val pageIsLoad: String?,
    val authTypeForMetrica: String?,
    val type: String?,
) : ListenerMarker

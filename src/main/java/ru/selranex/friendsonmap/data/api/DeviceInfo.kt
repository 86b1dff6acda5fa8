/*
 * Holds the app and device details sent within an info request.
 */
package ru.selranex.friendsonmap.data.api

data class DeviceInfo(
    val appInstanceId: String,
    val appVersion: String?,
    val os: String?,
    val device: String?,
    val networkType: String? = null,
    val platform: String = "android"
)

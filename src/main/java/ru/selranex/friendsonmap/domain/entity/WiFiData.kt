package ru.selranex.friendsonmap.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One access point seen by a Wi-Fi scan; timestamp is the wall-clock time in milliseconds when it
 * was last seen.
 */
data class WiFiData(
    @SerializedName("macAddress")
    val bssid: String,
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("signalStrength")
    val signalDBm: Int,
    @SerializedName("lastSeen")
    val timestamp: Long,
) : Serializable

package ru.selranex.friendsonmap.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Int.MAX_VALUE as cellId and Long.MAX_VALUE as timestamp are defaults meaning not reported.
 * cellId is a Long, as a 5G cell's identity has 36 bits.
 */
data class CellData(
    @SerializedName("radioType")
    val radioType: String,
    @SerializedName("cellId")
    val cellId: Long = Int.MAX_VALUE.toLong(),
    @SerializedName("locationAreaCode")
    val areaCode: Int? = null,
    @SerializedName("mobileCountryCode")
    val countryCode: Int? = null,
    @SerializedName("mobileNetworkCode")
    val networkCode: Int? = null,
    @SerializedName("signalStrength")
    val signalDBm: Int? = null,
    @SerializedName("timingAdvance")
    val timingAdvance: Int? = null,
    @SerializedName("lastSeen")
    val timestamp: Long = Long.MAX_VALUE,
) : Serializable {

    // Int.MAX_VALUE marks an unknown cell id
    val isValid: Boolean
        get() = cellId > 0 && cellId != Int.MAX_VALUE.toLong()
}

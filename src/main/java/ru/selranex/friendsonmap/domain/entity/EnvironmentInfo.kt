/*
 * Holds nullable Wi-Fi and cell tower lists, mapped by Gson to JSON keys wifiTowers and
 * cellTowers.
 */
package ru.selranex.friendsonmap.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EnvironmentInfo(
    @field:SerializedName("wifiTowers") val wifiTowers: List<WiFiData>?,
    @field:SerializedName("cellTowers") val cellTowers: List<CellData>?,
) : Serializable

package ru.selranex.friendsonmap.domain.entity

import j7.c_2
import java.io.Serializable

/**
 * Both lists are nullable, so a missing field stays null rather than empty.
 */
data class EnvironmentInfo(
    @field:c_2("wifiTowers") val wifiTowers: List<WiFiData>?,
    @field:c_2("cellTowers") val cellTowers: List<CellData>?,
) : Serializable

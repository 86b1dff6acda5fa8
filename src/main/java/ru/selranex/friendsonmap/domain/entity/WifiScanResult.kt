/*
 * Bundles the WiFiData entries of one scan with that scan's Long timestamp.
 */
package ru.selranex.friendsonmap.domain.entity

data class WifiScanResult(
    val timestamp: Long,
    val list: List<WiFiData>
)

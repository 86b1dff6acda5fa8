/*
 * Groups the cells found in one scan with the time of that scan.
 */
package ru.selranex.friendsonmap.domain.entity

data class CellScanResult(
    val timestamp: Long,
    val list: List<CellData>,
)

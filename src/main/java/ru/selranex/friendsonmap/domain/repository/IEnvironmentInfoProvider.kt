/*
 * Reports whether environment scanning is available and active, starts scans at an optional
 * interval or stops them, and exposes the latest nullable EnvironmentInfo.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.EnvironmentInfo

interface IEnvironmentInfoProvider {
    fun available(): Boolean
    fun active(): Boolean
    val environmentInfo: EnvironmentInfo?
    fun startScan(interval: Long?)
    fun stopScan()
}

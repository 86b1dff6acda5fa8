/*
 * Starts, stops or force-stops a foreground service and checks its permission; launchService
 * defaults to a default StartInfo.
 */
package ru.selranex.friendsonmap.domain.repository

interface IForegroundServiceStarter {
    fun launchService(info: StartInfo = StartInfo())
    fun stopService()
    fun forceStopService()
    fun haveNessesaryPermission(): Boolean
}

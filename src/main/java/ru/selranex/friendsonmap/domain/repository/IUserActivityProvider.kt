/*
 * Starts and stops user activity tracking and reports whether tracking is available.
 */
package ru.selranex.friendsonmap.domain.repository

interface IUserActivityProvider {
    fun startTrackActivity()
    fun stopTrackActivity()
    fun available(): Boolean
}

/*
 * Schedules or cancels periodic work; the default interval is 15 × 60 × 1000 ms, which is 15
 * minutes.
 */
package ru.selranex.friendsonmap.domain.repository

interface IPeriodicJobRepo {
    fun setupPeriodicWork(intervalMs: Long = 15 * 60 * 1000L)
    fun cancelPeriodicWork()
}

package ru.selranex.friendsonmap.domain.repository

/**
 * Each setup call has a matching cancel call.
 */
interface INetworkTrigger {
    /** Schedule worker that reacts to network changes */
    fun setupNetworkWork()

    /** Cancel worker that reacts to network changes */
    fun cancelNetworkWork()

    /** Schedule the available-network trigger */
    fun setupAvailableTrigger()

    /** Cancel the available-network trigger */
    fun cancelAvailableTrigger()
}

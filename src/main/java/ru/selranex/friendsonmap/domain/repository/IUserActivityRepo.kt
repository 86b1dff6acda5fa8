/*
 * Publishes the latest reason string through a nullable StateFlow that setLastReason updates.
 */
package ru.selranex.friendsonmap.domain.repository

import kotlinx.coroutines.flow.StateFlow

interface IUserActivityRepo {

    val lastReasonFlow: StateFlow<String?>
    fun setLastReason(reason: String)
}

package ru.selranex.common

import flow.EventFlow
import java.util.UUID

/**
 * Stores events of type T keyed by UUID and exposes them as an EventFlow.
 */
internal interface IBssEventsGenericDataStore<T> {
    fun getEvents(): EventFlow

    suspend fun addEvent(
        eventId: UUID,
        event: T,
    )

    suspend fun removeEvent(eventId: UUID)

    /**
     * Trims the stored events down to maxQueueSize, 200 unless given.
     */
    suspend fun shrink(maxQueueSize: Int = 200)
}

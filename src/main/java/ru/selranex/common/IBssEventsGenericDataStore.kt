package ru.selranex.common

import kotlinx.coroutines.flow.Flow
import java.util.UUID

/**
 * Stores events of type T keyed by UUID and exposes them as a Flow of the stored list.
 */
interface IBssEventsGenericDataStore<T> {
    fun getEvents(): Flow<List<T>>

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

/*
 * Stores event records that can be added, listed whole or by photo id, removed by id, and shrunk.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.entity.BssEvent

interface IBssEventsStorage {

    enum class EventType {
        Ok,
        Error
    }

    suspend fun addEvent(bssEvent: BssEvent)

    suspend fun getEvents(): List<BssEvent>

    suspend fun getEventsForPhotoUuid(photoUuid: String): List<BssEvent>

    suspend fun removeEvent(eventId: UUID)

    suspend fun shrink()
}

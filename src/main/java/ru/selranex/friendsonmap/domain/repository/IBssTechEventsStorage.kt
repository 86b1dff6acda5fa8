/*
 * Specializes IBssEventsGenericDataStore to BssTechEvent records and names the kinds of event
 * stored, currently one.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.common.IBssEventsGenericDataStore
import ru.selranex.friendsonmap.domain.entity.BssTechEvent

interface IBssTechEventsStorage : IBssEventsGenericDataStore<BssTechEvent> {
    enum class EventType {
        ForegroundLocationService,
    }
}

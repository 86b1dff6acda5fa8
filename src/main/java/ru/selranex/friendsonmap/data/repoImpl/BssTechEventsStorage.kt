/*
 * Persists BssTechEvent records by handing every operation to a generic events data store named
 * bss_tech_events_store, along with Gson-based lambdas that turn each event into a JSON string and
 * back. Reads come as a Flow of the stored list. Add, remove and shrink are suspend calls passed
 * through unchanged.
 */
package ru.selranex.friendsonmap.data.repoImpl

import android.content.Context
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import ru.selranex.common.BssEventsGenericDataStore
import ru.selranex.common.IBssEventsGenericDataStore
import ru.selranex.friendsonmap.domain.entity.BssTechEvent
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage

class BssTechEventsStorage(context: Context) : IBssTechEventsStorage {
    private fun bssTechEventFromJson(json: String): BssTechEvent {
        return Gson().fromJson(json, BssTechEvent::class.java)
    }

    private fun bssTechEventToJson(bssEvent: BssTechEvent): String {
        return Gson().toJson(bssEvent)
    }

    /**
     * The lambdas call the converters only when the store writes or parses an event, and each
     * conversion builds a new Gson instance.
     */
    private val genericEventDataStore: IBssEventsGenericDataStore<BssTechEvent> =
        BssEventsGenericDataStore<BssTechEvent>(
            context,
            "bss_tech_events_store",
            { event -> bssTechEventToJson(event) },
            { json -> bssTechEventFromJson(json) }
        )

    override fun getEvents(): Flow<List<BssTechEvent>> {
        return genericEventDataStore.getEvents()
    }

    override suspend fun removeEvent(eventId: UUID) {
        genericEventDataStore.removeEvent(eventId)
    }

    override suspend fun shrink(maxQueueSize: Int) {
        return genericEventDataStore.shrink(maxQueueSize)
    }

    override suspend fun addEvent(eventId: UUID, event: BssTechEvent) {
        genericEventDataStore.addEvent(eventId, event)
    }
}

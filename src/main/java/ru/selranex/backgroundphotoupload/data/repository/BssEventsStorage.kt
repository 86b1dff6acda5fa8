/*
 * Stores each BssEvent as JSON in SharedPreferences under its own UUID string key, with a string
 * set under a fixed key listing the ids present. A coroutine Mutex serializes every read and
 * write, so the id set and its matching JSON entry change together in one commit. shrink reads the
 * events sorted by timestamp and removes those above the cap with one removeEvent call each.
 */
package ru.selranex.backgroundphotoupload.data.repository

import android.content.SharedPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.selranex.backgroundphotoupload.domain.entity.BssEvent
import ru.selranex.backgroundphotoupload.domain.entity.bssEventFromJson
import ru.selranex.backgroundphotoupload.domain.entity.bssEventToJson
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.logging.Log
import java.util.UUID

class BssEventsStorage(
    private val sharedPreferences: SharedPreferences
) : IBssEventsStorage {

    companion object {
        const val SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY = "PhotoUploadBssEvents"
        const val TAG = "Grym/BgPhotoUpload/Bss"
        const val MAX_BSS_EVENTS_QUEUE_SIZE = 200
    }

    private val mutex = Mutex()

    private fun getBssEventById(id: UUID): BssEvent? {
        // A missing entry gives null here, and callers drop it through mapNotNull.
        val stringEvent = sharedPreferences.getString(id.toString(), null)
        if (stringEvent == null) {
            Log.w(TAG, "No BssEvent by id $id")
            return null
        }

        return bssEventFromJson(stringEvent)
    }

    private fun getIds(): Set<UUID> {
        return sharedPreferences.getStringSet(SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY, null)
            .orEmpty()
            .map { UUID.fromString(it) }
            .toSet()
    }

    override suspend fun addEvent(bssEvent: BssEvent) {
        mutex.withLock {
            val editor = sharedPreferences.edit()

            val oldIds = sharedPreferences.getStringSet(SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY, null)
            val ids = if (oldIds != null) {
                // The set returned by getStringSet must not be modified, so a copy is edited and
                // stored.
                oldIds.toMutableSet().apply { this.add(bssEvent.id.toString()) }
            } else {
                setOf(bssEvent.id.toString())
            }

            editor.putStringSet(SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY, ids)

            val jsonEvent = bssEventToJson(bssEvent)
            Log.i(TAG, "Add bss event id: ${bssEvent.id}")
            Log.d(TAG, "Add bss event content ${bssEvent.id}: $jsonEvent")
            editor.putString(bssEvent.id.toString(), jsonEvent)

            // commit writes synchronously while the lock is held, so the next locked reader sees
            // both the id and its JSON.
            editor.commit()
        }
    }

    override suspend fun getEvents(): List<BssEvent> {
        return mutex.withLock {
            getIds()
                .mapNotNull { getBssEventById(it) }
                .toList()
                .sortedBy { it.timestamp }
        }
    }

    /**
     * Unlike getEvents, the result is not sorted by timestamp.
     */
    override suspend fun getEventsForPhotoUuid(photoUuid: String): List<BssEvent> {
        return mutex.withLock {
            getIds()
                .mapNotNull { getBssEventById(it) }
                .filter { it.photoUuid == photoUuid }
                .toList()
        }
    }

    override suspend fun removeEvent(eventId: UUID) {
        mutex.withLock {
            val editor = sharedPreferences.edit()

            val oldIds = sharedPreferences.getStringSet(SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY, null)
            // When no id set has been stored yet, ids stays null and only the event key is
            // removed.
            val ids = oldIds?.toMutableSet()?.apply { this.remove(eventId.toString()) }
            editor.putStringSet(SHARED_PREFERENCES_BSS_EVENTS_IDS_KEY, ids)

            Log.i(TAG, "Remove bss event id: $eventId")
            // The event is read before its key is removed so the debug log can show the deleted
            // content.
            val bssEvent = getBssEventById(eventId)
            Log.d(TAG, "Remove bss event content $eventId: $bssEvent")
            editor.remove(eventId.toString())

            editor.commit()
        }
    }

    override suspend fun shrink() {
        val events = getEvents()
        if (events.size <= MAX_BSS_EVENTS_QUEUE_SIZE) {
            return
        }

        Log.w(TAG, "Too much not send bss events: ${events.size}")
        // Events are sorted by timestamp, so the oldest ones are dropped first
        val eventsForLeaveCount = events.size - MAX_BSS_EVENTS_QUEUE_SIZE
        val eventsToRemove = events.slice(0 until eventsForLeaveCount)
        eventsToRemove.forEach { removeEvent(it.id) }
    }
}

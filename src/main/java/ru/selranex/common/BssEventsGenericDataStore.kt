/*
 * Keeps a persistent, ordered queue of events of type T in one Preferences DataStore and exposes
 * it as a Flow. A comma-joined list of UUID strings under one key records the order, and each
 * event's JSON lives under a key named by its own UUID. The add, remove and shrink operations each
 * read that list, change it and write it back together with the matching payload keys inside a
 * single edit, under a shared mutex. Write errors are logged and swallowed, so callers never see
 * them.
 */
package ru.selranex.common

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.selranex.androidhelpers.Log
import java.util.UUID

/**
 * Универсальная реализация хранилища событий через DataStore.
 *
 * Хранилище использует один ключ для списка ID событий и отдельные ключи для каждого события.
 *
 * @param T Тип данных события
 * @param context Android Context для доступа к DataStore
 * @param name Имя файла для хранения в DataStore
 * @param toJson Функция сериализации события в JSON строку
 * @param fromJson Функция десериализации JSON строки в объект события
 */
class BssEventsGenericDataStore<T : Any>(
    context: Context,
    name: String,
    private val toJson: (T) -> String,
    private val fromJson: (String) -> T?
) : IBssEventsGenericDataStore<T> {

    companion object {
        const val TAG = "Grym/TechEvents/BssEventsGenericDataStore"

        // Базовый ключ для хранения списка ID событий
        private val EVENT_IDS_KEY = stringPreferencesKey("event_ids")
    }

    private val dataStore: DataStore<Preferences> =
        DataStoreFactory.getDataStore(context, name)

    /**
     * Shared by addEvent, removeEvent and shrink, so only one read-modify-write of the id list
     * from this instance runs at a time.
     */
    private val writeMutex = Mutex()

    private fun eventKey(id: String): Preferences.Key<String> = stringPreferencesKey(id)

    /**
     * Returns a new mutable list in stored order, which is insertion order because addEvent
     * appends; callers change it and write it back joined with commas.
     */
    private fun Preferences.getEventIds(): MutableList<String> =
        this[EVENT_IDS_KEY]?.split(",")?.toMutableList() ?: mutableListOf()

    /**
     * Appends the id to the end of the list, so events added later come after earlier ones in
     * getEvents and survive shrink longer.
     */
    override suspend fun addEvent(eventId: UUID, event: T) {
        writeMutex.withLock {
            try {
                // Both keys are written in the same edit transaction, so the id list and the
                // payload are stored together or not at all.
                dataStore.edit { preferences ->
                    val currentIds = preferences.getEventIds()

                    // Добавляем ID в список
                    currentIds.add(eventId.toString())
                    preferences[EVENT_IDS_KEY] = currentIds.joinToString(",")

                    // Сохраняем само событие
                    preferences[eventKey(eventId.toString())] = toJson(event)
                }
            } catch (e: CorruptionException) {
                // CorruptionException is caught before the general Exception clause, so it gets
                // its own message; in both cases the failure is only logged.
                Log.e(
                    TAG,
                    "DataStore corruption detected while adding event $eventId: ${e.message}", e
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error while adding event $eventId: ${e.message}", e)
            }
        }
    }

    /**
     * Emits again on every change to the store; ids whose payload key is missing, or whose JSON
     * fromJson turns into null, are left out of the list.
     */
    override fun getEvents(): Flow<List<T>> {
        return dataStore.data.map { preferences ->
            preferences.getEventIds().mapNotNull { eventId ->
                preferences[eventKey(eventId)]?.let(fromJson)
            }
        }
    }

    override suspend fun removeEvent(eventId: UUID) {
        writeMutex.withLock {
            try {
                dataStore.edit { preferences ->
                    val currentIds = preferences.getEventIds()

                    // Удаляем из списка ID
                    currentIds.remove(eventId.toString())

                    // Если список стал пустым, удаляем ключ со списком
                    if (currentIds.isEmpty()) {
                        // Drops the key entirely instead of storing an empty joined string.
                        preferences.remove(EVENT_IDS_KEY)
                    } else {
                        preferences[EVENT_IDS_KEY] = currentIds.joinToString(",")
                    }

                    // The payload key is removed even when the id was not found in the list.
                    preferences.remove(eventKey(eventId.toString()))
                }
            } catch (e: CorruptionException) {
                Log.e(
                    TAG,
                    "DataStore corruption detected while removing event $eventId: ${e.message}", e
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error while deleting event $eventId: ${e.message}", e)
            }
        }
    }

    /**
     * Drops the oldest events: with 5 ids and maxQueueSize 3, subList(0, 2) removes the first two
     * payloads and the last three ids are kept.
     */
    override suspend fun shrink(maxQueueSize: Int) {
        writeMutex.withLock {
            try {
                dataStore.edit { preferences ->
                    val currentIds = preferences.getEventIds()

                    // When the list is already within the limit, nothing is written.
                    if (currentIds.size > maxQueueSize) {
                        val toRemove = currentIds.subList(0, currentIds.size - maxQueueSize)
                        toRemove.forEach { eventId ->
                            preferences.remove(eventKey(eventId))
                        }
                        val newIds = currentIds.takeLast(maxQueueSize)
                        preferences[EVENT_IDS_KEY] = newIds.joinToString(",")
                    }
                }
            } catch (e: CorruptionException) {
                Log.e(TAG, "DataStore corruption detected while shrinking store: ${e.message}", e)
            } catch (e: Exception) {
                Log.e(TAG, "Error while shrinking store: ${e.message}", e)
            }
        }
    }
}

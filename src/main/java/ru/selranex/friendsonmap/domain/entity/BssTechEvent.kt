/*
 * Describes one technical event for Gson: a UUID, its event type, a text payload, an integer value
 * defaulting to 0 and a time in milliseconds defaulting to the moment of construction.
 */
package ru.selranex.friendsonmap.domain.entity

import com.google.gson.annotations.SerializedName
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import java.util.UUID

data class BssTechEvent(
    @SerializedName("id")
    val id: UUID,
    @SerializedName("eventType")
    val eventType: IBssTechEventsStorage.EventType,
    @SerializedName("payload")
    val payload: String,
    @SerializedName("value")
    val value: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long = System.currentTimeMillis(),
)

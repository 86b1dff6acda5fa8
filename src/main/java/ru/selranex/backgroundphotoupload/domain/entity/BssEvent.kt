/*
 * Describes one stored upload event for a photo, serialized by Gson under explicit field names.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName
import java.util.UUID
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage

/**
 * errorMessage feeds bssErrorEventToPayload; payload feeds bssSuccessEventPayloadToJson, which
 * returns an empty string when it is null.
 */
data class BssEvent(
    @SerializedName(value = "id")
    var id: UUID,

    @SerializedName(value = "photoUuid")
    var photoUuid: String,

    @SerializedName(value = "eventType")
    var eventType: IBssEventsStorage.EventType,

    // Should be present for error events
    @SerializedName(value = "errorMessage")
    var errorMessage: String?,

    @SerializedName(value = "timestamp")
    var timestamp: Long,

    @SerializedName(value = "payload")
    var payload: SuccessBssEventPayload?,
)

/*
 * Converts BSS events and their payloads to and from JSON, creating a new Gson for each call.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.logging.Log

/**
 * Errors are wrapped as errorInfo.message; an Ok event gets an empty string instead, and a null
 * errorMessage throws.
 */
fun bssErrorEventToPayload(bssEvent: BssEvent): String {
    if (bssEvent.eventType == IBssEventsStorage.EventType.Ok) {
        Log.e("Grym/BgPhotoUpload/Bss", "Trying to form error payload for success event")
        return ""
    }
    val payload = Payload(
        errorInfo = ErrorInfo(message = bssEvent.errorMessage!!),
    )
    return Gson().toJson(payload)
}

/**
 * Null gives an empty string rather than the text Gson would write for null.
 */
fun bssSuccessEventPayloadToJson(payload: SuccessBssEventPayload?): String {
    if (payload != null) {
        return Gson().toJson(payload)
    }
    return ""
}

/**
 * Gson sets fields reflectively, so missing JSON fields can leave Kotlin non-null properties null.
 */
fun bssEventFromJson(json: String): BssEvent {
    return Gson().fromJson(json, BssEvent::class.java)
}

fun bssEventToJson(bssEvent: BssEvent): String {
    return Gson().toJson(bssEvent)
}

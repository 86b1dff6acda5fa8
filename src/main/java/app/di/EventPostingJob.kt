package app.di

import java.util.Date

suspend fun postEvent(
    eventName: String,
    eventParams: EventParams,
    eventSink: AppStorageScopes
) {
    // Token fields start empty and the timestamp is wall-clock milliseconds taken when this runs,
    // not when the event happened.
    val appModel: AppTokenModel = AppTokenModel(
        eventParams = eventParams,
        another = "",
        token = "",
        eventName = eventName,
        createdAt = Date().time
    )
    eventSink.storageAppToken.store(
        parameters = appModel
    )
}

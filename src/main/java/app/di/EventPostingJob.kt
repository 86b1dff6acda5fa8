/*
 * Stores an AppTokenModel that carries the event name as code, the auth type, the current epoch
 * milliseconds and empty state and token.
 */
package app.di

import java.util.Date

suspend fun postEvent(
    eventName: String,
    eventParams: AuthType,
    eventSink: AppStorageScopes
) {
    val appModel: AppTokenModel = AppTokenModel(
        code = eventName,
        state = "",
        token = "",
        createTime = Date().time,
        typeAuth = eventParams
    )
    eventSink.storageAppToken.store(
        parameters = appModel
    )
}

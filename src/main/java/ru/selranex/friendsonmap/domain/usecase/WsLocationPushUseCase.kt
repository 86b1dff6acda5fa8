/*
 * Connects info requests and push messages to a websocket layer. On construction the instance
 * registers itself as the core bridge. Info requests then arrive through sendInfoRequest, which
 * logs a JSON copy and forwards the full JSON to the push wrapper. Incoming push strings go
 * through sendPush, where they are parsed into a PushCommand and passed to the foreground use case
 * resolved from Koin.
 */
package ru.selranex.friendsonmap.domain.usecase

import com.google.gson.Gson
import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.data.api.ICoreWsApi
import ru.selranex.friendsonmap.data.api.InfoRequest
import ru.selranex.friendsonmap.data.platform.WsLocationPushWrapper
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.repository.ICoreWsBridgeRepo
import ru.selranex.logging.Log
import org.koin.java.KoinJavaComponent
import ru.selranex.qsdk.V4options

class WsLocationPushUseCase (
    private val pushWrapper: java.lang.ref.WeakReference<WsLocationPushWrapper>,
    private val coreWsBridgeRepo: ICoreWsBridgeRepo,
    private val context: android.content.Context
) : ICoreWsApi {

    init {
        coreWsBridgeRepo.setCoreWsBridge(this)
    }

    /**
     * This is a lazy, nullable Koin lookup. If no StartAppForegroundUsecase is registered, parsed
     * pushes are dropped without any error.
     */
    private val pushUsecase = KoinJavaComponent.injectOrNull<StartAppForegroundUsecase?>(StartAppForegroundUsecase::class.java)

    private fun maskAppInstanceId(infoRequest: InfoRequest): String {
        // Create a sanitized copy of the request for logging
        val gson = Gson()
        val jsonElement = gson.toJsonTree(infoRequest)
        val jsonObject = jsonElement.asJsonObject
        
        // Get the device object and replace any appInstanceId
        val deviceObj = jsonObject.get("device")?.asJsonObject
        // Only device.appInstanceId is masked, so {"device":{"appInstanceId":"x"}} is logged as
        // {"device":{"appInstanceId":"***"}}. A request without a device object is logged
        // unchanged.
        if (deviceObj != null && deviceObj.has("appInstanceId")) {
            deviceObj.addProperty("appInstanceId", "***")
        }
        
        return gson.toJson(jsonObject)
    }

    private fun sensitiveLoggingEnabled(context: android.content.Context): Boolean {
        // Dev mode decides whether the log shows the raw request, and whether that same log string
        // is reused as the payload.
        return V4options.devMode(context)
    }

    override fun sendInfoRequest(infoRequest: InfoRequest) {
        val sensitive = sensitiveLoggingEnabled(context)
        val logMessage = if (sensitive) {
            Gson().toJson(infoRequest)
        } else {
            maskAppInstanceId(infoRequest)
        }
        Log.i(TAG, "Send location to websocket, infoRequest: $logMessage}")
        val wrapper = pushWrapper.get()
        if (wrapper != null) {
            // The unmasked request is always sent
            val json = if (sensitive) {
                // In dev mode the log string is already the unmasked JSON, so it is reused instead
                // of serializing the request a second time.
                logMessage
            } else {
                Gson().toJson(infoRequest)
            }
            wrapper.emitInfoRequest(json)
        }
    }

    fun sendPush(message: String) {

        Log.i(TAG, "push message: $message")

        // A parse failure is logged and turned into null, so a malformed push never throws out of
        // sendPush.
        val pushCommand: PushCommand? = try {
            PushParser.parseMessage(message)
        } catch (e: Exception) {
            Log.e(TAG, "Can't parse websocket push message:  $message", e)
            null
        }

        if (pushCommand != null) {
            pushUsecase.value?.processCommand(pushCommand)
        }
    }


    companion object {
        private const val TAG = "Grym/FriendsOnMap/WsLocationPushUseCase"
    }

}

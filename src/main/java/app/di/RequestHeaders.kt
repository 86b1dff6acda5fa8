/*
 * Extends OkHttp request builders with fixed JSON headers and a method-specific body. addHeaders
 * tags each request with a fresh RqUID and the session id, and setBody picks GET or serializes the
 * body for POST.
 */
package app.di

import java.util.UUID
import kotlinx.serialization.encodeToString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object RequestHeaders {

    /**
     * Created on first header use, after which the same object supplies LogUid and Process-ID for
     * every request.
     */
    private val processInfo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ContainerResolver3()
    }

    fun Request.Builder.addHeaders() {
        // Differs on every call: a 36-character UUID minus its four dashes leaves 32 hex
        // characters.
        addHeader("RqUID", UUID.randomUUID().toString().replace("-", ""))
        addHeader("LogUid", (processInfo as EventDispatcher).sessionId)
        addHeader("Process-ID", (processInfo as EventDispatcher).sessionId)
        addHeader("Accept", "application/json")
        addHeader("Content-Type", "application/json")
        addHeader("Accept-Charset", "UTF-8")
    }

    fun Request.Builder.setBody(httpMethod: RequestMethod, body: Any?) {
        when (httpMethod) {
            RequestMethod.GET -> get()
            RequestMethod.POST -> {
                val kotlinXResult = runCatching {
                    NetworkConfig.getDefaultStore().encodeToString(body)
                }
                // Same order as ConfigStorage.saveConfig: kotlinx first, then Gson, and if both
                // fail the POST is sent with an empty body.
                val requestBody: String = kotlinXResult.getOrNull() ?: run {
                    Logger2.logWarning(
                        "PARSER", "Kotlin serializer couldn't serialize " +
                                "${Any::class.java} - $body \nCause: ${kotlinXResult.exceptionOrNull()}"
                    )
                    val gsonResult = runCatching {
                        NetworkConfig.getDefaultConfig().toJson(body)
                    }
                    gsonResult.getOrNull() ?: run {
                        Logger2.logWarning(
                            "PARSER", "Gson couldn't serialize " +
                                    "${Any::class.java} - $body \nCause: ${gsonResult.exceptionOrNull()}"
                        )
                        null
                    } ?: ""
                }
                post(requestBody.toRequestBody())
            }
        }
    }

}

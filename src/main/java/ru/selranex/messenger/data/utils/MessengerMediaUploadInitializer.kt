/*
 * Asks the messenger backend to open an upload for one chat before media is sent. The auth token,
 * auth version, backend URL and chat id all come from the init data when the object is built. The
 * API client is resolved lazily from Koin with that URL. init checks the chat id, formats the chat
 * path, wraps the request fields in a JSON body and returns the response body only on success,
 * otherwise null.
 */
package ru.selranex.messenger.data.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import ru.selranex.backgroundphotoupload.data.api.MediaInitRequest
import ru.selranex.backgroundphotoupload.data.utils.IMediaUploadInitializer
import ru.selranex.backgroundphotoupload.data.utils.MediaUploadInitData
import ru.selranex.backgroundphotoupload.domain.entity.MediaInitResult
import ru.selranex.logging.Log
import ru.selranex.messenger.data.api.IMessengerUploadInitApi

internal class MessengerMediaUploadInitializer(private val initData: MediaUploadInitData) :
    IMediaUploadInitializer, KoinComponent {
    private val authToken: String = initData.authToken
    private val authVersion: String = initData.authVersion
    private val backendUrl: String = initData.backendUrl

    // Looked up in the init data map under the key "chatId"
    private val chatId: String by initData.data

    /**
     * Resolved on first use, so backendUrl is already set when it is passed as the Koin parameter.
     */
    private val initApi: IMessengerUploadInitApi by inject {
        parametersOf(backendUrl)
    }

    companion object {
        private const val TAG = "Grym/MessengerMediaUploadInitializer"
        internal const val PATH = "/api/1.0/chats/%s/resources/init"
        internal const val TYPE = "messenger"
    }

    private fun createJsonRequestBody(vararg params: Pair<String, Any?>): RequestBody =
        JSONObject(mapOf(*params)).toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    override suspend fun init(initRequest: MediaInitRequest): MediaInitResult? {
        // Reading chatId throws if the init data has no "chatId" key, so only a present but empty
        // value reaches this null return.
        if (chatId.isEmpty()) {
            Log.w(TAG, "Chat id is empty")
            return null
        }
        Log.d(TAG, "Send init request with chatId: ${chatId}")

        // For chatId "42" this yields "/api/1.0/chats/42/resources/init".
        val path = String.format(PATH, chatId)
        val headers = mapOf("token" to authToken)
        val body = createJsonRequestBody(
            "uid" to initRequest.uid,
            "type" to initRequest.type,
            "size" to initRequest.size,
            "hash" to initRequest.hash,
        )
        return initApi.mediaInit(
            url = path,
            authVersion = authVersion,
            body = body,
            headers = headers
        ).let { response ->
            Log.d(TAG, "response is successful: ${response.isSuccessful}")
            // A failed response also gives null, so callers see it the same as an empty chat id.
            if (response.isSuccessful) response.body() else null
        }
    }
}

/*
 * Holds the backend URL and API key, readable from JSON through Gson's serialized names or from a
 * property map, and writable back to one.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class BackendParams(
    @SerializedName(value = BACKEND_URL)
    var backendUrl: String,
    @SerializedName(value = API_KEY)
    var apiKey: String,
) {

    companion object {
        const val BACKEND_URL = "backendUrl"
        const val API_KEY = "apiKey"
    }

    /**
     * A missing key becomes the string "null".
     */
    constructor(properties: Map<String, Any?>) : this(
        properties[BACKEND_URL].toString(),
        properties[API_KEY].toString(),
    )

    fun properties(): Map<String, Any> {
        return mapOf(
            BACKEND_URL to backendUrl,
            API_KEY to apiKey,
        )
    }
}

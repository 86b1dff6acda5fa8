package com.vk.push.core.network.utils

import com.vk.push.core.network.model.ResponseError
import org.json.JSONException
import org.json.JSONObject

/**
 * True when the body is a JSON object whose "error" member is an object, i.e. the server sent
 * {"error": {"code": ..., "message": ..., "status": ...}}. Empty or non-JSON bodies are not errors.
 */
internal fun String.hasErrorBody(): Boolean {
    if (isBlank()) return false
    return try {
        // A top-level array or a non-object "error", such as a string, also gives false.
        JSONObject(this).optJSONObject("error") != null
    } catch (e: JSONException) {
        false
    }
}

/**
 * Reads the "error" object checked by [hasErrorBody]. A missing "error" object or "code" throws
 * JSONException; a missing message or status reads as an empty string.
 */
internal fun String.parseErrorResponse(): ResponseError {
    // Call only after hasErrorBody; "code" must be an int or a numeric string.
    val error: JSONObject = JSONObject(this).getJSONObject("error")
    return ResponseError(
        code = error.getInt("code"),
        message = error.optString("message"),
        status = error.optString("status")
    )
}

/*
 * Encodes a string as a JSON request body with a UTF-8 content type.
 */
package com.vk.push.core.network.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun String.toJsonRequestBody() = toRequestBody(
    contentType = "application/json; charset=utf-8".toMediaType()
)

/*
 * Parsed error body fields: numeric code, message text and status.
 */
package com.vk.push.core.network.model

internal data class ResponseError(
    val code: Int,
    val message: String,
    val status: String
)

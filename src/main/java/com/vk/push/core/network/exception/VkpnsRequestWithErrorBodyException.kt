/*
 * Request failure built from a parsed error body and its code.
 */
package com.vk.push.core.network.exception

class VkpnsRequestWithErrorBodyException(
    error: String,
    val code: Int
) : Exception(
    "Request ended with: $error"
)

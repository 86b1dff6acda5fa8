/*
 * Request failure carrying the server's HTTP status message and code.
 */
package com.vk.push.core.network.exception

class VkpnsRequestException(
    override val message: String,
    val httpStatusCode: Int,
) : Exception(message)

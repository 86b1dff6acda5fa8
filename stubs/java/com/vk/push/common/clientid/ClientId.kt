/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common.clientid

/** Client identifier sent along with a token request. */
data class ClientId(
    val clientIdValue: String,
    val clientIdType: String
)

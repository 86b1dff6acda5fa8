/* Stand-in for the VK push SDK core network model (not served by any registry here): only the members this app calls. */
package com.vk.push.core.network.data.model

/** A push host application as described by the backend. */
data class AppInfoRemote(
    val packageName: String,
    val pubKey: String,
    val isArbiter: Boolean
)

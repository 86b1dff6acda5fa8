/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common

/** A push host application: its package name and public key. */
data class AppInfo(
    val packageName: String,
    val pubKey: String
)

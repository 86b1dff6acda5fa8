/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common

/** Where the push backend lives; a null port means the scheme's default port. */
interface HostInfoProvider {
    val scheme: String
    val host: String
    val port: Int?
}

/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common.utils

import java.io.File

/** File.exists() that reports false instead of throwing when access is denied. */
fun File.existsSafe(): Boolean = try {
    exists()
} catch (e: SecurityException) {
    false
}

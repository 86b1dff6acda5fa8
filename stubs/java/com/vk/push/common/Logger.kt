/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common

/** Logging sink handed to the push SDK; child loggers are made with createLogger. */
interface Logger {
    fun debug(message: String, throwable: Throwable? = null)
    fun error(message: String, throwable: Throwable? = null)
    fun info(message: String, throwable: Throwable? = null)
    fun verbose(message: String, throwable: Throwable? = null)
    fun warn(message: String, throwable: Throwable? = null)
    fun createLogger(tag: String): Logger
    fun createLogger(clazz: Any): Logger
}

/*
 * Wraps OkHttp's logging interceptor so HTTP traffic goes to the app Logger with full bodies when
 * enabled, and nothing is logged when disabled.
 */
package com.vk.push.core.network.http

import com.vk.push.common.Logger
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

object HttpLoggingInterceptorFactory {

    fun create(
        logger: Logger,
        enabled: Boolean
    ): Interceptor {
        val interceptorLogger = createInterceptorLogger(logger, enabled)

        return HttpLoggingInterceptor(interceptorLogger).apply {
            setLevel(enabled.toLoggingLevel())
        }
    }

    private fun createInterceptorLogger(logger: Logger, enabled: Boolean): HttpLoggingInterceptor.Logger {
        return if (enabled) {
            // Lazy, so the named child logger is created only when the first message arrives and
            // is then reused.
            val lazyLogger = lazy { logger.createLogger("HttpLogging") }
            HttpLoggingInterceptor.Logger { message ->
                logToLogger(lazyLogger, message)
            }
        } else {
            // Produces no output, because the level is NONE in this branch and so this logger gets
            // no messages.
            HttpLoggingInterceptor.Logger.DEFAULT
        }
    }

    private fun logToLogger(lazyLogger: Lazy<Logger>, message: String) {
        lazyLogger.unwrapLogger().info(message)
    }

    private fun Lazy<Logger>.unwrapLogger(): Logger {
        return value
    }

    private fun Boolean.toLoggingLevel(): HttpLoggingInterceptor.Level {
        return if (this) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }
}

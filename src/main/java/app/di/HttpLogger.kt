package app.di

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Hands each line of OkHttp's request/response log to the SDK logger under the "HTTP" tag.
 */
internal object HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // OkHttp passes one line per call, so one request yields several debug entries under
        // "HTTP".
        Logger2.logDebug("HTTP", message)
    }
}

package com.vk.push.core.network.utils

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges an enqueued OkHttp call to the suspended [await]: the response or failure resumes the
 * continuation, and cancelling the coroutine (this object as its cancellation handler) cancels the
 * call.
 */
internal class AwaitCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>
) : Callback, (Throwable?) -> Unit {

    override fun onResponse(call: Call, response: Response) {
        // A response that arrives after cancellation has nobody to read it, so it is closed.
        if (continuation.isActive) {
            // After resuming, the caller owns the response and must close it.
            continuation.resume(response)
        } else {
            response.close()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // A failure caused by our own cancel() is not reported; the coroutine is already cancelled.
        if (!call.isCanceled()) {
            continuation.resumeWithException(e)
        }
    }

    override fun invoke(cause: Throwable?) {
        try {
            // Exceptions are swallowed because this runs as a cancellation handler, which must not
            // throw.
            call.cancel()
        } catch (_: Throwable) {
        }
    }
}

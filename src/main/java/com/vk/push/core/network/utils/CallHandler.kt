/*
 * Bridges OkHttp calls into coroutines and turns each response into a Result. handleCall awaits
 * the call, reads the body on the IO dispatcher, then checks for an error body first, passes a
 * successful status to the caller's parser, and otherwise fails with the status message and code.
 * Exceptions at any step become failures instead of being thrown.
 */
package com.vk.push.core.network.utils

import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response

internal suspend fun Call.await(): Response {
    return suspendCancellableCoroutine { cont ->
        val callback = AwaitCallback(this, cont)
        enqueue(callback)
        cont.invokeOnCancellation(callback)
    }
}

internal suspend inline fun <T> Call.handleCall(parseSuccess: (String) -> T): Result<T> {
    val response = try {
        await()
    } catch (e: Exception) {
        return Result.failure(e)
    }
    val responseData = try {
        withContext(Dispatchers.IO) {
            // A null body becomes an empty string, so the checks below always get text.
            response.body?.string() ?: ""
        }
    } catch (e: Exception) {
        return Result.failure(e)
    }
    return try {
        if (responseData.hasErrorBody()) {
            val error = responseData.parseErrorResponse()
            Result.failure(VkpnsRequestWithErrorBodyException(error.toString(), error.code))
        } else if (response.isSuccessful) {
            val body = parseSuccess(responseData)
            Result.success(body)
        } else {
            Result.failure(VkpnsRequestException(response.message, response.code))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

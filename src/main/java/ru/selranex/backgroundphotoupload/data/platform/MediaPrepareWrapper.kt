/*
 * Bridges a native caller to Android media preparation. At construction the owning activity is
 * fetched through JNI. prepare splits a semicolon-separated URI list, parses optional JSON
 * options, converts each URI on a background coroutine and sends every result back to native as
 * JSON. cppDestroyed zeroes the pointer, and emitMediaPrepared checks it under the same lock, so
 * results that arrive after native teardown are dropped. abort cancels the current preparation
 * job, and deletePreviewFiles removes files in the background.
 */
package ru.selranex.backgroundphotoupload.data.platform

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.selranex.backgroundphotoupload.data.utils.MediaPrepareOptions
import ru.selranex.backgroundphotoupload.data.utils.MediaPrepareUtils
import ru.selranex.backgroundphotoupload.domain.entity.PreparedMedia
import ru.selranex.logging.Log

class MediaPrepareWrapper(private var nativePtr: Long) {
    companion object {
        private const val TAG = "Grym/MediaPrepareWrapper"
    }
    // Jobs
    private var runningJob: Job? = null
    // Activity
    var mActivity: AppCompatActivity? = null

    /**
     * getActivity is an external method, so the native library must already be loaded when this
     * wrapper is constructed.
     */
    init {
        // A null or an activity of another type leaves mActivity null, which the check below logs.
        mActivity = getActivity() as? AppCompatActivity
        if (mActivity == null) {
            Log.e(TAG, "activity is null")
        }
    }

    /**
     * Only malformed JSON is caught here and turned into null, so preparation then proceeds with
     * null options, exactly as for an empty options string.
     */
    private fun toMediaPrepareOptions(optionsJson: String): MediaPrepareOptions? {
        return try {
            Gson().fromJson(optionsJson, MediaPrepareOptions::class.java)
        } catch (e: JsonSyntaxException) {
            Log.w(TAG, "Parse media prepare options failed: " + e)
            return null
        }
    }

    private fun processUrisAsFlow(
        context: Context,
        uris: List<String>,
        options: MediaPrepareOptions?
    ): Flow<PreparedMedia> {
        // flowOn and buffer move emission of the URI strings to Dispatchers.Default, while map
        // runs in the collector's IO context. catch completes the flow at the first exception, so
        // URIs after a failing one are not processed.
        return uris.asFlow()
            .flowOn(Dispatchers.Default)
            .buffer()
            .map { uriString ->
                val uri = Uri.parse(uriString)
                MediaPrepareUtils.uriToPreparedMedia(context, uri, options)
            }
            .catch { e ->
                Log.w(TAG, "Unexpected exception while processing uri: ", e)
            }
    }

    // Do the actual prepare job
    fun prepare(
        fileUriString: String,
        optionsString: String
    ) {
        // Check aux params
        if (mActivity == null) {
            Log.e(TAG, "Activity is null")
            return
        }

        // Parse inputs
        val options = when {
            optionsString.isEmpty() -> null
            else -> toMediaPrepareOptions(optionsString)
        }

        // "a;b" gives two entries, while an empty string gives one empty entry that still goes
        // through Uri.parse.
        val uris = fileUriString.split(";")

        val context = mActivity!!.applicationContext

        // Each call launches in a fresh scope and replaces runningJob, so abort reaches only the
        // latest job.
        runningJob = CoroutineScope(Dispatchers.IO).launch {
            processUrisAsFlow(context, uris, options).collect { preparedData ->
                emitMediaPrepared(preparedData)
            }
        }
    }

    // Put prepared media back to the native side
    @Synchronized
    private fun emitMediaPrepared(media: PreparedMedia) {
        // The pointer is read once while holding the lock shared with cppDestroyed, so it cannot
        // be zeroed between the check and the JNI call.
        val ptr = nativePtr
        if (ptr == 0L) {
            // Native side may already be destroyed while preparation is still running
            Log.e(TAG, "Invalid native ptr emitMediaPrepared call")
            return
        }

        try {
            // Catching Throwable keeps a failing native callback from ending the collecting
            // coroutine and losing the remaining results.
            mediaPrepared(ptr, Gson().toJson(media))
        } catch (exc: Throwable) {
            Log.e(TAG, "JNI call exception in mediaPrepared", exc)
        }
    }

    /**
     * A job that has already finished stays stored; only an active job is cancelled and cleared.
     */
    fun abort() {
        runningJob?.let { job ->
            if (job.isActive) {
                job.cancel()
                runningJob = null
            }
        }
    }

    @Synchronized
    fun cppDestroyed() {
        // Native side is gone, results must not be passed to it anymore
        nativePtr = 0
    }

    fun deletePreviewFiles(filesString: String) {
        // Check aux params
        if (mActivity == null) {
            Log.e(TAG, "Activity is null")
            return
        }

        val files = filesString.split(";")
        // This job is not stored, so abort does not stop deletion.
        CoroutineScope(Dispatchers.IO).launch {
            files.forEach {
                MediaPrepareUtils.deleteImageFile(it)
            }
        }
    }

    // Callback to report back to cpp
    external fun mediaPrepared(ptr: Long, preparedData: String)
    // Get jni wrapper activity
    external fun getActivity(): Activity
}

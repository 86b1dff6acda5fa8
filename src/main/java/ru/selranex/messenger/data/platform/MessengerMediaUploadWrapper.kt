/*
 * Connects native code to a media upload use case. Native code drives it through start,
 * uploadMedia, cancelUploadMedia and retryUploadMedia, and the emit methods report upload results
 * back through external functions that take the stored native pointer. On construction it gets the
 * activity from native code and registers itself as that activity's lifecycle observer. From then
 * on, each resume restarts the use case once start has stored backend params, and each stop stops
 * it. After cppDestroyed zeroes the pointer, every emit call is logged and dropped.
 */
package ru.selranex.messenger.data.platform

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.backendParamsFromJson
import ru.selranex.logging.Log
import ru.selranex.messenger.domain.entity.MessengerMedia
import ru.selranex.messenger.domain.entity.toMessengerMedia
import ru.selranex.messenger.domain.usecase.MessengerMediaUploadUseCase

class MessengerMediaUploadWrapper(private var nativePtr: Long) : DefaultLifecycleObserver,
    KoinComponent {
    companion object {
        private const val TAG = "Grym/MessengerMediaUploadWrapper"
    }

    var mActivity: AppCompatActivity? = null
    /**
     * Set only by start. onResume checks isInitialized, so a resume that comes before a successful
     * start does not start the use case.
     */
    private lateinit var backendParams: BackendParams

    /**
     * Resolved lazily through Koin on first access, with this wrapper passed as the injection
     * parameter.
     */
    private val mediaUploadUseCase: MessengerMediaUploadUseCase by inject {
        parametersOf(this)
    }

    external fun getActivity(): Activity?

    external fun mediaUploaded(ptr: Long, uuid: String, resourceId: Long)

    external fun mediaUploadProgressChanged(
        ptr: Long,
        uuid: String,
        progress: Int
    )

    external fun mediaUploadError(ptr: Long, uuid: String)

    init {
        mActivity = getActivity() as AppCompatActivity?
        if (mActivity == null) {
            Log.e(TAG, "activity is null")
        } else {
            // Registration with the lifecycle is posted to the main dispatcher, so init returns
            // before the observer is added and lifecycle callbacks begin.
            CoroutineScope(Dispatchers.Main).launch {
                mActivity!!.lifecycle.addObserver(this@MessengerMediaUploadWrapper)
            }
        }
    }

    fun cppDestroyed() {
        nativePtr = 0L
    }

    fun emitMediaUploaded(uuid: String, resourceId: Long) {
        // A zero pointer means cppDestroyed has run. The external call is skipped, so native code
        // never receives a zero pointer.
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for mediaUploaded call")
            return
        }
        try {
            Log.d(TAG, "emit media uploaded: $resourceId")
            mediaUploaded(nativePtr, uuid, resourceId)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in mediaUploaded", e)
        }
    }

    fun emitMediaUploadProgressChanged(uuid: String, progress: Int) {
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr mediaUploadProgressChanged call")
            return
        }
        try {
            mediaUploadProgressChanged(nativePtr, uuid, progress)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in mediaUploadProgressChanged", e)
        }
    }

    fun emitMediaUploadError(uuid: String) {
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr mediaUploadError call")
            return
        }
        try {
            mediaUploadError(nativePtr, uuid)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in mediaUploadError", e)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (mActivity == null) {
            Log.e(TAG, "Activity is null")
            return
        }
        if (::backendParams.isInitialized) {
            mediaUploadUseCase.start(mActivity!!, backendParams)
        } else {
            Log.d(TAG, "backend params is not initialized")
        }
    }

    /**
     * Stops the use case on every stop, even if start never succeeded.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        mediaUploadUseCase.stop()
    }

    fun start(backendParamsJson: String) {
        if (mActivity == null) {
            Log.e(TAG, "Activity is null")
            return
        }
        try {
            Log.i(TAG, "start usecase")
            // Stored before starting, so a later onResume can restart with the same params. If
            // parsing throws, the earlier value stays unchanged and this start call is skipped.
            backendParams = backendParamsFromJson(backendParamsJson)

            mediaUploadUseCase.start(mActivity!!, backendParams)
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "Can't get params from argument: $e", e)
        }
    }

    fun uploadMedia(mediaCandidateJson: String) {
        // Parsing and upload run on the IO dispatcher, so this method returns before the media
        // is parsed; an unreadable candidate is logged there.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val mediaCandidate: MessengerMedia = mediaCandidateJson.toMessengerMedia()
                mediaUploadUseCase.uploadMedia(mediaCandidate)
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "Can't get params from argument: $e", e)
            }
        }
    }

    /**
     * Both cancel and retry are launched on the IO dispatcher and return at once, so their effect
     * on the use case comes after the method returns.
     */
    fun cancelUploadMedia(uuid: String) {
        Log.i(TAG, "cancel upload media $uuid")
        CoroutineScope(Dispatchers.IO).launch {
            mediaUploadUseCase.cancelUploadMedia(uuid)
        }
    }

    fun retryUploadMedia(uuid: String) {
        Log.i(TAG, "retry upload media $uuid")
        CoroutineScope(Dispatchers.IO).launch {
            mediaUploadUseCase.retryUploadMedia(uuid)
        }
    }
}

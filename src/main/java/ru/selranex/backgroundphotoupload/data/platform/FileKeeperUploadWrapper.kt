/*
 * Bridges native code and the upload use case. Native code calls uploadMedia and
 * cancelUploadMedia, which hand the work to the use case on the Default dispatcher. Progress goes
 * back into native code through emitUploadProgressChanged, which passes the stored pointer.
 * cppDestroyed stops the use case and zeroes the pointer, and later progress is dropped.
 */
package ru.selranex.backgroundphotoupload.data.platform

import kotlinx.coroutines.Dispatchers

import android.app.Activity
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import com.google.gson.JsonSyntaxException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import ru.selranex.backgroundphotoupload.domain.entity.UploadInfo
import ru.selranex.backgroundphotoupload.domain.usecase.FileKeeperMediaUploadUsecase
import ru.selranex.logging.Log

/**
 * Low-level wrapper over UploadUsecase for using from cpp.
 */
class FileKeeperUploadWrapper(private var nativePtr: Long) : KoinComponent {

    companion object {
        const val TAG = "Grym/MediaUpload/InitedWrap"
    }

    /**
     * Resolved lazily from Koin on first use, with this wrapper passed as the injection parameter.
     */
    private val uploadUsecase: FileKeeperMediaUploadUsecase by inject {
        parametersOf(this)
    }

    var mActivity: AppCompatActivity? = null

    /**
     * getActivity is native, so its library must be loaded before construction; a
     * non-AppCompatActivity result leaves mActivity null.
     */
    init {
        val activity = this.getActivity()
        if (activity is AppCompatActivity) {
            mActivity = activity
        }
    }

    external fun getActivity(): Activity?

    external fun uploadProgressChanged(
        ptr: Long,
        mediaId: String,
        mediaStatus: Int,
        progress: Int
    )

    fun cppDestroyed() {
        Log.d(TAG, "cppDestroyed called, cleaning up resources")
        uploadUsecase.stop()
        // Zero marks the pointer invalid, and emitUploadProgressChanged checks for it before
        // calling into native code.
        nativePtr = 0L
    }

    fun uploadMedia(uploadInfoJson: String, uri: String, apiKey: String) {
        // Each call starts a new standalone coroutine, so the order of concurrent requests is not
        // guaranteed.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                Log.d(TAG, "Upload media with params: $uploadInfoJson, uri: $uri")

                val uploadInfo = Gson().fromJson(
                    uploadInfoJson,
                    UploadInfo::class.java
                )

                uploadUsecase.addUploadRequest(uploadInfo, Uri.parse(uri), apiKey)
            } catch (exception: JsonSyntaxException) {
                Log.e(TAG, "Can't get params from argument: $exception", exception)
            }
        }
    }

    fun cancelUploadMedia(mediaId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG, "Cancel upload for mediaId: $mediaId")

            uploadUsecase.cancelUpload(mediaId)
        }
    }

    fun emitUploadProgressChanged(mediaId: String, mediaStatus: Int, progress: Int) {
        if (nativePtr == 0L) {
            Log.i(TAG, "Invalid native ptr for uploadProgressChanged call")
            return
        }

        Log.d(TAG, "emitUploadProgressChanged called with mediaId: $mediaId, status: $mediaStatus, progress: $progress")

        uploadProgressChanged(nativePtr, mediaId, mediaStatus, progress)
    }
}

/*
 * Connects native code to the Kotlin photo upload use case over JNI. Native code calls
 * uploadPhoto, retryUploadPhoto, cancelUploadPhoto, sendBssEvent and uploadQueue; JSON arguments
 * are parsed here and most use case work is launched on the Default dispatcher. Results go back to
 * native code through the emit methods and the two private BSS senders. Each of these skips the
 * external call when nativePtr is 0 and logs any Throwable it throws, so cppDestroyed turns every
 * later callback into a log line.
 */
package ru.selranex.backgroundphotoupload.data.platform

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.backgroundphotoupload.domain.entity.AuthToken
import ru.selranex.backgroundphotoupload.domain.entity.BssEvent
import ru.selranex.backgroundphotoupload.domain.entity.backendParamsFromJson
import ru.selranex.backgroundphotoupload.domain.entity.bssErrorEventToPayload
import ru.selranex.backgroundphotoupload.domain.entity.bssSuccessEventPayloadToJson
import ru.selranex.backgroundphotoupload.domain.entity.photoCandidateFromJson
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.usecase.BackgroundPhotoUploadUseCase
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

internal class BackgroundPhotoUploadWrapper(private var nativePtr: Long) : KoinComponent {
    companion object {
        const val TAG = "Grym/MediaUpload/Wrap"
    }

    /**
     * Koin resolves the use case on first access, passing this wrapper as its parameter.
     */
    private val photoUploadUseCase: BackgroundPhotoUploadUseCase by inject {
        parametersOf(this)
    }

    private val userInfoProvider: UserInfoProvider by inject()

    /**
     * The result of getActivity() is cast with "as?", so a null or an activity that is not an
     * AppCompatActivity leaves the property null while the wrapper is being built.
     */
    var mActivity: AppCompatActivity? = getActivity() as? AppCompatActivity

    /**
     * After this, every emit and send method returns early instead of passing a stale handle to
     * native code.
     */
    fun cppDestroyed() {
        nativePtr = 0
    }

    @Suppress("unused")
    fun uploadPhoto(photoCandidateJson: String, backendParamsJson: String) {
        // Both JSON strings are parsed before launching, so a malformed argument is logged here
        // and no upload starts. Exceptions thrown inside the launched coroutine are not covered by
        // this catch.
        try {
            val backendParams = backendParamsFromJson(backendParamsJson)
            val photoCandidate = photoCandidateFromJson(photoCandidateJson)
            // A new scope per call means this returns at once and the native caller does not wait
            // for the upload.
            CoroutineScope(Dispatchers.Default).launch {
                photoUploadUseCase.uploadPhoto(photoCandidate, backendParams)
            }
        } catch (e: JsonParseException) {
            Log.e(TAG, "Can't get params from argument: $e", e)
        }
    }

    @Suppress("unused")
    fun retryUploadPhoto(candidateId: String, bssData: String, backendParamsJson: String) {
        try {
            // Only the backend params are parsed; candidateId and bssData reach the use case as
            // raw strings.
            val backendParams = backendParamsFromJson(backendParamsJson)
            CoroutineScope(Dispatchers.Default).launch {
                photoUploadUseCase.retryUploadPhoto(candidateId, bssData, backendParams)
            }
        } catch (e: JsonParseException) {
            Log.e(TAG, "Can't get params from argument: $e", e)
        }
    }

    @Suppress("unused")
    fun cancelUploadPhoto(candidateId: String) {
        // There is nothing to parse here, so there is no try block.
        CoroutineScope(Dispatchers.Default).launch {
            photoUploadUseCase.cancelUploadPhoto(candidateId)
        }
    }

    @Suppress("unused")
    fun sendBssEvent(bssEvent: BssEvent, bssData: String) {
        // Ok events take the success path with only their payload converted. Any other event type
        // takes the error path, which converts the whole event.
        if (bssEvent.eventType == IBssEventsStorage.EventType.Ok) {
            val bssAddPhotoPayload = bssSuccessEventPayloadToJson(bssEvent.payload)
            // send bss add photo success
            sendBssAddPhotoSuccess(bssAddPhotoPayload, bssData)
        } else {
            val payload = bssErrorEventToPayload(bssEvent)
            sendBssPhotoUploadError(payload, bssData)
        }
    }

    @Suppress("unused")
    fun uploadQueue(objectId: String): String {
        // Both failure cases return an empty string, so the native side cannot tell them apart by
        // the result.
        if (objectId.isEmpty()) {
            Log.e(TAG, "Invalid objectId for upload queue")
            return ""
        }

        if (!userInfoProvider.hasUserInfo) {
            Log.i(TAG, "No user info for upload queue")
            return ""
        }

        // Unlike the upload calls above, this runs on the caller's thread and returns the use case
        // result directly.
        return photoUploadUseCase.uploadQueue(objectId, AuthToken(userInfoProvider.token!!))
    }

    fun emitPhotoUploaded(objectId: String, candidateId: String, photoUuid: String, bssData: String) {
        // The field is copied once so that the check and the call use the same value, even if
        // cppDestroyed runs in between.
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for photoUploaded call")
            return
        }

        try {
            photoUploaded(
                nativePtr,
                objectId,
                candidateId,
                photoUuid,
                bssData
            )
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in photoUploaded", e)
        }
    }

    fun emitPhotoUploadError(objectId: String, candidateId: String, bssData: String) {
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for photoUploadError call")
            return
        }

        try {
            photoUploadError(
                nativePtr,
                objectId,
                candidateId,
                bssData
            )
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in photoUploadError", e)
        }
    }

    /**
     * errorCode is forwarded unchanged, and candidateId fills the external function's photoUuid
     * parameter.
     */
    fun emitPhotoPrepareError(objectId: String, candidateId: String, errorCode: Int, bssData: String) {
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for photoPrepareError call")
            return
        }

        try {
            photoPrepareError(
                nativePtr,
                objectId,
                candidateId,
                errorCode,
                bssData
            )
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in photoPrepareError", e)
        }
    }

    /**
     * progress is forwarded without any range check.
     */
    fun emitProgress(objectId: String, candidateId: String, progress: Int) {
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr")
            return
        }

        try {
            uploadProgressChanged(nativePtr, objectId, candidateId, progress)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in uploadProgressChanged", e)
        }
    }

    private fun sendBssAddPhotoSuccess(payload: String, bssData: String) {
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for sendBssAddPhotoSuccess call")
            return
        }

        try {
            // The leading Long argument selects the external overload, not this private method.
            sendBssAddPhotoSuccess(nativePtr, payload, bssData)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in sendBssAddPhotoSuccess", e)
        }
    }

    private fun sendBssPhotoUploadError(payload: String, bssData: String) {
        val nativePtr = nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for sendBssPhotoUploadError call")
            return
        }

        try {
            sendBssPhotoUploadError(nativePtr, payload, bssData)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in sendBssPhotoUploadError", e)
        }
    }

    /**
     * This is called once, from the mActivity initializer while the wrapper is being built.
     */
    @Suppress("unused")
    external fun getActivity(): Activity?

    @Suppress("unused")
    external fun uploadProgressChanged(ptr: Long, objectId: String, candidateId: String, progress: Int)

    @Suppress("unused")
    external fun photoUploaded(ptr: Long, objectId: String, candidateId: String, photoUuid: String, bssData: String)

    @Suppress("unused")
    external fun photoUploadError(ptr: Long, objectId: String, candidateId: String, bssData: String)

    @Suppress("unused")
    external fun photoPrepareError(ptr: Long, objectId: String, photoUuid: String, errorCode: Int, bssData: String)

    @Suppress("unused")
    external fun sendBssAddPhotoSuccess(ptr: Long, payload: String, bssData: String)

    @Suppress("unused")
    external fun sendBssPhotoUploadError(ptr: Long, payload: String, bssData: String)
}

/*
 * Coordinates media uploads at app startup and across the host activity's lifecycle. The
 * constructor takes a native pointer and registers the instance as a lifecycle observer. A single
 * call to doHeavyStartupOperations with backend params JSON parses them. A background coroutine
 * then replays stored BSS events to native code, prunes old work records and tries to start the
 * in-app upload queue. onResume makes the same queue-start attempt, and onStop cancels the queue
 * job and hands uploading over to the background uploader with the same params.
 */
package ru.selranex.backgroundphotoupload.domain.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

import ru.selranex.backgroundphotoupload.data.utils.MediaPrepareUtils
import ru.selranex.backgroundphotoupload.domain.entity.BackendParams
import ru.selranex.backgroundphotoupload.domain.entity.BssEvent
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.backendParamsFromJson
import ru.selranex.backgroundphotoupload.domain.entity.bssErrorEventToPayload
import ru.selranex.backgroundphotoupload.domain.entity.bssSuccessEventPayloadToJson
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploader
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadQueue
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.logging.Log
import ru.selranex.qsdk.V4options

class BackgroundPhotoUploadStartupUseCase(initialNativePtr: Long): KoinComponent, DefaultLifecycleObserver {
    companion object {
        const val TAG = "Grym/MediaUpload/StartUp"
        /**
         * Evaluated as Long because the last factor is Long: the Int product 2,592,000 times 1000L
         * gives 2,592,000,000 ms, which is larger than Int.MAX_VALUE.
         */
        const val MAX_STORED_FAILED_WORK_TIME_MILLIS = 30*24*60*60*1000L
    }

    private val bssEventsStorage: IBssEventsStorage by inject()
    private val workInfoStorage: IPhotoUploadWorkInfoStorage by inject()
    /**
     * A value of 0 means the native side is gone, and the JNI send methods then skip their calls.
     */
    private var nativePtr = initialNativePtr
    private var activity: AppCompatActivity? = null
    private val uploadQueue: IMediaUploadQueue by inject()

    // set in doHeavyStartupOperations(backendParamsJson: String)
    private var backendParams: BackendParams? = null
    /**
     * Lets doHeavyStartupOperations run only once, even if parsing fails.
     */
    private var initialized = false
    private val backgroundUploader: IBackgroundUploader by inject()
    private val uploaderState: IBackgroundUploaderState by inject()

    /**
     * Non-null while the foreground queue runs; onStop cancels it and resets it to null, so the
     * next onResume can start a fresh queue.
     */
    private var queueJob: Job? = null

    init {
        activity = getActivity() as? AppCompatActivity
        if (activity == null) {
            Log.e(TAG, "activity is null")
        } else {
            Log.d(TAG, "startup.Init")

            // Lifecycle.addObserver must be called on the main thread, so registration is posted
            // there.
            CoroutineScope(Dispatchers.Main).launch {
                activity!!.lifecycle.addObserver(this@BackgroundPhotoUploadStartupUseCase)
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        Log.i(TAG, "The app is being resumed")
        checkStateAndStartQueue()
    }

    /**
     * Synchronized because it is called from onResume on the main thread and from the startup
     * coroutine on Dispatchers.Default; the lock keeps two queues from starting.
     */
    @Synchronized
    private fun checkStateAndStartQueue() {
        // While the background worker is uploading, the in-app queue is not started, so the two
        // cannot process the same requests.
        if (uploaderState.isRunning) {
            Log.i(
                TAG,
                "Looks like background worker is uploading right now, do nothing",
            )

        } else {
            // Before startup parsing, backendParams is null and onResume does nothing here; the
            // startup coroutine calls this method again once the params are set.
            if (activity == null || backendParams == null) {
                Log.d(TAG, "Activity or backendParams is null")
            } else {
                if (queueJob == null) {
                    Log.i(TAG, "Start upload queue")
                    queueJob = uploadQueue.startQueue(activity!!, backendParams!!)
                    // Pending works are added after the queue has started, on a separate
                    // coroutine, so this synchronized method returns without waiting for storage.
                    CoroutineScope(Dispatchers.Default).launch {
                        val photosToUpload = workInfoStorage.getPendingWorks()
                        photosToUpload.forEach { photo ->
                            Log.i(TAG, "Have media to upload, add to queue ${photo.id}")
                            uploadQueue.addRequest(photo.id)
                        }
                    }
                } else {
                    // queue already started, do nothing
                    Log.d(TAG, "Queue already started")
                }
            }

            Log.i(
                TAG,
                "Background worker is not running, cancel all workers",
            )
            // Reached whenever the worker is not running, whether or not the queue was just
            // started, so any scheduled background work is cancelled while the app is in the
            // foreground.
            backgroundUploader.cancelAll()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.d(TAG, "The app is being closing")

        // Nothing is scheduled if the params were never parsed.
        if (backendParams != null) {
            // Blocks the calling lifecycle thread until the queue is cancelled and the worker is
            // scheduled, so scheduling is done before onStop returns.
            runBlocking {
                Log.i(TAG, "Cancel queue")
                queueJob?.cancel()
                queueJob = null
                Log.i(TAG, "Schedule worker")
                backgroundUploader.scheduleWork(backendParams!!)
                Log.i(TAG, "Scheduling completed")
            }
        }
    }

    fun cppDestroyed() {
        nativePtr = 0L
    }

    /**
     * Parses the backend params once and starts the startup work in the background
     */
    fun doHeavyStartupOperations(backendParamsJson: String) {
        if (initialized) {
            // already called before, do nothing
            return
        }
        // Set before parsing, so malformed JSON is not parsed again on a later call.
        initialized = true
        try {
            // The apiKey value is shown only in dev mode; otherwise it is replaced by asterisks.
            Log.d(TAG, "BackendParamsJson: ${if (V4options.devMode(getActivity())) backendParamsJson else maskApiKey(backendParamsJson)}" )
            backendParams = backendParamsFromJson(backendParamsJson)
            doHeavyStartupOperations(backendParams!!)
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "Can't get params from argument: $e", e)
        }
    }

    private fun doHeavyStartupOperations(backendParams : BackendParams) {
        CoroutineScope(Dispatchers.Default).launch {
            Log.i(TAG, "Do heavy startup operations")

            // Events go out before finished works are removed, because each event needs the
            // bssData from its work record; removing the records first would drop those events.
            sendSavedBssEventsAndShrinkBssStorage()
            removeFinishedWorks(workInfoStorage.getFinishedWorks())
            removeOldWorks(workInfoStorage.getFailedWorks())

            checkStateAndStartQueue()
        }
    }

    private suspend fun sendSavedBssEventsAndShrinkBssStorage() {
        sendSavedBssEvents()
        bssEventsStorage.shrink()
    }

    private suspend fun sendSavedBssEvents() {
        val events = bssEventsStorage.getEvents()
        for (event in events) {
            val workInfo = workInfoStorage.getWorkInfoByCandidateUuid(event.photoUuid)
            // The event is removed in both branches, so a missing record or a failed send is never
            // retried.
            if (workInfo == null) {
                Log.e(TAG, "Can't get WorkInfo for bss event")
                bssEventsStorage.removeEvent(event.id)
            } else {
                sendBssEvent(event, workInfo.bssData)
                bssEventsStorage.removeEvent(event.id)
            }
        }
    }

    private fun sendBssEvent(bssEvent: BssEvent, bssData: String) {
        if (bssEvent.eventType == IBssEventsStorage.EventType.Ok) {
            sendBssAddPhotoSuccess(bssSuccessEventPayloadToJson(bssEvent.payload), bssData)
        } else {
            sendBssPhotoUploadError(bssErrorEventToPayload(bssEvent), bssData)
        }
    }

    private fun sendBssAddPhotoSuccess(payload: String, bssData: String) {
        // The caller still removes the event afterwards, so events read after cppDestroyed are
        // discarded without being sent.
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for sendBssAddPhotoSuccess call")
        } else {
            try {
                sendBssAddPhotoSuccess(nativePtr, payload, bssData)
            } catch (e: Throwable) {
                Log.e(TAG, "JNI call exception in sendBssAddPhotoSuccess", e)
            }
        }
    }

    private fun sendBssPhotoUploadError(payload: String, bssData: String) {
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for sendBssPhotoUploadError call")
        } else {
            try {
                sendBssPhotoUploadError(nativePtr, payload, bssData)
            } catch (e: Throwable) {
                Log.e(TAG, "JNI call exception in sendBssPhotoUploadError", e)
            }
        }
    }

    /**
     * If preview image is stored then delete it
     */
    private suspend fun removeFinishedWorks(works: List<RequestsStorageWorkInfo>) {
        // Every finished record is removed; an empty previewPath means no preview file was stored.
        for (work in works) {
            val previewImageFile: String = work.previewPath
            workInfoStorage.removeWorkInfo(work.id)
            if (previewImageFile.isNotEmpty()) {
                MediaPrepareUtils.deleteImageFile(previewImageFile)
            }
        }
    }

    /**
     * If preview image is stored then delete it
     */
    private suspend fun removeOldWorks(works: List<RequestsStorageWorkInfo>) {
        for (work in works) {
            val currentTime = System.currentTimeMillis()
            // A timestamp in the future is logged and the record is kept.
            if (currentTime < work.timestamp) {
                Log.e(TAG, "Invalid current time or saved timestamp for $work")
                continue
            }
            // Strictly greater: a record 31 days old (2,678,400,000 ms) is removed, while one
            // exactly 30 days old is kept until a later startup.
            if (currentTime - work.timestamp > MAX_STORED_FAILED_WORK_TIME_MILLIS) {
                val previewImageFile: String = work.previewPath
                workInfoStorage.removeWorkInfo(work.id)
                if (previewImageFile.isNotEmpty()) {
                    MediaPrepareUtils.deleteImageFile(previewImageFile)
                }
            }
        }
    }

    fun maskApiKey(json: String): String {
        // parseString throws JsonSyntaxException on malformed input, which
        // doHeavyStartupOperations catches.
        val jsonObject = JsonParser.parseString(json).asJsonObject

        if (jsonObject.has("apiKey")) {
            // addProperty overwrites the existing value; other fields are serialized unchanged.
            jsonObject.addProperty("apiKey", "***")
        }
        return Gson().toJson(jsonObject)
    }

    /**
     * Implemented in native code through JNI; a null result leaves activity null and turns off the
     * lifecycle handling.
     */
    external fun getActivity() : Activity?

    external fun sendBssAddPhotoSuccess(ptr: Long, payload: String, bssData: String)
    external fun sendBssPhotoUploadError(ptr: Long, payload: String, bssData: String)
}

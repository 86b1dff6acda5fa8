/*
 * Bridges a native object to Kotlin through external functions. The native side supplies the
 * current activity and receives tech events, while startup work goes through an injected usecase.
 * The stored pointer guards each event send: after cppDestroyed zeroes it, sends log an error and
 * return false.
 */
package ru.selranex.friendsonmap.data.platform

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.friendsonmap.domain.usecase.SendingBssTechEventsUsecase
import ru.selranex.logging.Log

class BssTechEventsWrapper(private var nativePtr: Long): KoinComponent {
    companion object {
        const val TAG = "Grym/FriendsOnMap/BssTechEventsWrapper"
    }

    external fun getActivity(): Activity?

    private val techEventsUsecase: SendingBssTechEventsUsecase by inject() {
        // Passes this wrapper as the parameter to the usecase's Koin definition.
        parametersOf(this)
    }

    external fun sendBssTechEvent(ptr: Long, name: String, payload: String, value: Int, timestamp: Long)

    var mActivity: AppCompatActivity?

    init {
        // A null or a non-AppCompat activity from the native side leaves mActivity null.
        mActivity = getActivity() as? AppCompatActivity
    }

    fun cppDestroyed() {
        nativePtr = 0
    }

    fun doStartupOperations() {
        techEventsUsecase.doStartupOperations()
    }

    fun sendBssTechEvent(name: String, payload: String, value: Int, timestamp: Long): Boolean {
        // A zero pointer means the native object is gone or was never set, so no call is made.
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for sendBssTechEvent call")
            return false
        }
        try {
            sendBssTechEvent(nativePtr, name, payload, value, timestamp)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in sendBssTechEvent", e)
            return false
        }
        return true
    }
}

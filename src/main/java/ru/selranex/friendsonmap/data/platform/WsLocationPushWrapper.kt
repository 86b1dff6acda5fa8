/*
 * Bridges a native object, held as a raw pointer, and the Kotlin side. emitInfoRequest passes
 * messages to the native side through the external infoRequestReceived. sendPush forwards messages
 * to WsLocationPushUseCase. cppDestroyed zeroes the pointer, so later emits are logged and
 * dropped.
 */
package ru.selranex.friendsonmap.data.platform

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.selranex.friendsonmap.domain.usecase.WsLocationPushUseCase
import ru.selranex.logging.Log

class WsLocationPushWrapper(private var nativePtr: Long) : KoinComponent {

    /**
     * The use case is resolved lazily and receives this wrapper as its Koin parameter.
     */
    private val pushUseCase: WsLocationPushUseCase by inject {
        parametersOf(this)
    }

    fun cppDestroyed() {
        nativePtr = 0
    }

    external fun infoRequestReceived(ptr: Long, message: String)

    fun emitInfoRequest(message: String) {
        // The field is read once, so the zero check and the native call use the same value.
        val nativePtr = this.nativePtr
        if (nativePtr == 0L) {
            Log.e(TAG, "Invalid native ptr for infoRequestReceived call")
            return
        }

        try {
            infoRequestReceived(nativePtr, message)
        } catch (e: Throwable) {
            Log.e(TAG, "JNI call exception in infoRequestReceived", e)
        }
    }

    fun sendPush(message: String) {
        pushUseCase.sendPush(message)
    }

    companion object {
        const val TAG = "Grym/FriendsOnMap/WsLocationPushWrapper"

    }
}

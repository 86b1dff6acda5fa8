/*
 * Handles broadcasts in a coroutine on the Default dispatcher and keeps each broadcast pending
 * until that work ends. Only the boot-completed action triggers the wakeup usecase; other actions
 * are logged and finished.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.usecase.WakeOnBootUsecase
import ru.selranex.logging.Log
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class BootNotificationActionReceiver : BroadcastReceiver(), KoinComponent {

    companion object {
        const val TAG = "Grym/FriendsOnMap/BootNotificationActionReceiver"
    }

    // Runs the block in a coroutine and finishes the pending broadcast when it completes
    private fun BootNotificationActionReceiver.goAsync(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // Must be obtained while still inside onReceive, so the system keeps the broadcast open
        // for the coroutine launched next.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch(context) {
            try {
                block()
            } finally {
                Log.i(TAG, ">>> finish receiver")
                // Sits in finally so the broadcast is finished even when the block throws or is
                // cancelled.
                pendingResult.finish()
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) = goAsync {
        Log.i(TAG, "do onReceive, with $intent")

        when(intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                Log.d(TAG, "got boot completed event")
                // Resolved lazily here, so Koin is asked for the usecase only when a boot event
                // arrives.
                val wakeOnBootUsecase: WakeOnBootUsecase by inject()
                wakeOnBootUsecase.handleWakeup()
            }
        }
    }

}

/*
 * Receives activity-transition broadcasts from Google Play services, turns each transition into a
 * short label such as "start-vehicle" and passes it to the wakeup use case. onReceive hands its
 * whole body to the goAsync extension. That extension runs the body in a coroutine on the IO
 * dispatcher and holds the broadcast's PendingResult open until the body returns or throws.
 * Broadcasts without a context or without a transition result are logged and dropped.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.usecase.WakeOnUserActivityUsecase
import ru.selranex.logging.Log

/**
 * Юзер изменил свой активность, способ передвижения
 */
class UserActivityReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Builds the label from the transition type and then the activity type, joined by a hyphen.
     * For example, EXIT of WALKING gives "stop-walk", and an unrecognised code on either side
     * becomes "unknown".
     */
    private fun event2String(event: ActivityTransitionEvent): String {
        var result: String = when(event.transitionType) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "start"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "stop"
            else -> { "unknown"
            }
        }

        result += "-"

        result += when (event.activityType) {
            DetectedActivity.IN_VEHICLE -> { "vehicle" }
            DetectedActivity.ON_BICYCLE -> { "bike" }
            DetectedActivity.ON_FOOT -> { "foot" }
            DetectedActivity.WALKING -> { "walk" }
            DetectedActivity.RUNNING -> { "run" }
            DetectedActivity.STILL -> { "still" }
            else -> { "unknown" }
        }

        return result
    }

    // Runs the block in a coroutine and keeps the broadcast alive until it finishes
    private fun UserActivityReceiver.goAsync(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // This no-argument call resolves to the framework's member goAsync rather than this
        // extension, because Kotlin members win over extensions.
        val pendingResult = goAsync()
        // Each broadcast gets a fresh scope that nothing else cancels. The PendingResult is
        // finished in the finally block, so the broadcast is released even if the block throws.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch(context) {
            try {
                block()
            } finally {
                Log.i(TAG, ">>> finish receiver")
                pendingResult.finish()
            }
        }
    }

    /**
     * The expression body makes onReceive return at once while the coroutine keeps working.
     */
    override fun onReceive(context: Context?, intent: Intent?) = goAsync {
        Log.i(TAG, "do onReceive, with $intent")
        if (context == null) {
            Log.e(TAG, "onReceive with empty context")

            Log.d(TAG, "return from doOnReceive")

            return@goAsync
        }

        if (!ActivityTransitionResult.hasResult(intent)) {
            Log.w(TAG, "onReceive without result: $intent")
            Log.d(TAG, "return from doOnReceive")

            return@goAsync
        }

        // Reached only after hasResult returned true for this intent.
        val result = ActivityTransitionResult.extractResult(intent!!)!!
        Log.w(TAG, "got transitions: $result")

        for(event in result.transitionEvents) {
            Log.i(TAG, "got transition: " + event2String(event))

            // The Koin delegate resolves the use case on first access, inside the loop for each
            // event.
            val useCase : WakeOnUserActivityUsecase by inject()
            useCase.handleWakeup(event2String(event))
        }

        Log.d(TAG, "return from doOnReceive")
    }

    companion object {
        private const val TAG = "Grym/FriendsOnMap/UserActivityReceiver"
    }

}

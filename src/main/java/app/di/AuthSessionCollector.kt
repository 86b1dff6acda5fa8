/*
 * Ties pointer transform gestures in a composable's pointer input to a PanZoomHandler built from
 * the caller's scope, states and list state.
 */
package app.di

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

// Detects transform gestures in this pointer scope and forwards them to a PanZoomHandler.
suspend fun PointerInputScope.AuthSessionCollector(
    scope: CoroutineScope,
    flowState: MutableState<Float>,
    mutableFlowState: MutableState<Offset>,
    primaryState: State<Number>,
    secondaryState: State<Number>,
    sessionStore: LazyListState
) {
    // A new handler is built on each call, taking the scope, both mutable states, both read-only
    // numbers and the list state in that order.
    val handler = PanZoomHandler(scope, flowState, mutableFlowState, primaryState, secondaryState, sessionStore)

    // Suspends until pointer input is cancelled; the handler must be a function of centroid, pan,
    // zoom and rotation to match onGesture.
    detectTransformGestures(onGesture = handler)
}

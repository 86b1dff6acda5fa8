package app.di

import E9.M_2
import J.detectTransformGestures
import M.E_2
import V.J0_2
import V.X_2
import v0.PointerInputScope

// Detects transform gestures in this pointer scope and forwards them to a PanZoomHandler.
suspend fun PointerInputScope.AuthSessionCollector(
    scope: M_2,
    flowState: X_2<*>,
    mutableFlowState: X_2<*>,
    primaryState: J0_2<*>,
    secondaryState: J0_2<*>,
    sessionStore: E_2
) {
    // One handler is created per invocation and shared by every gesture event detected in this
    // call.
    val handler = PanZoomHandler(scope, flowState, mutableFlowState, primaryState, secondaryState, sessionStore)

    // Suspends until the pointer input scope is cancelled, so code after this line never runs
    // during gesture handling.
    detectTransformGestures(onGesture = handler)
}

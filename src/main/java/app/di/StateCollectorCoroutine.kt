package app.di

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer-input block that hands transform gestures to a callback updating the given states.
fun transformGestureInput(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    rotation: MutableState<Float>
): suspend PointerInputScope.() -> Unit = {
    detectTransformGestures(true, TransformGestureCallback(scale, offsetX, offsetY, rotation))
}

package app.di

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Accumulates each transform gesture into the given states: zoom multiplies [scale], pan moves the
 * offsets and the rotation adds up. The centroid is not used.
 */
class TransformGestureCallback(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val rotation: MutableState<Float>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotationChange: Float) {
        // Zoom is a factor: 2.0 then 0.5 returns scale to its start, and a zoom of 0 leaves it at
        // 0.
        scale.value *= zoom
        offsetX.value += pan.x
        offsetY.value += pan.y
        rotation.value += rotationChange
    }
}

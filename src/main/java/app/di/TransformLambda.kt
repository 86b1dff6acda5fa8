/*
 * Applies one transform-gesture step to shared scale and offset states, keeping scale within 1 to
 * 2 and rotating the pan by the stored angle.
 */
package app.di

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.math.cos
import kotlin.math.sin

class TransformLambda(
    private val scale: MutableState<Float>,
    private val rotation: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        val f2 = this.scale.value * zoom
        // An out-of-range product is dropped, not clamped: scale 1.5 with zoom 1.5 gives 2.25, so
        // scale stays 1.5.
        if (f2 in 1.0f..2.0f) {
            this.scale.value = f2
        }
        val f3 = pan.x * zoom
        val f4 = pan.y * zoom
        // The pan is rotated by the current rotation (in degrees) before being applied
        val angle = this.rotation.value * 3.141592653589793 / 180.0
        // Example: at stored rotation 90° with pan (10, 0) and zoom 1, offsetX gains about 0 and
        // offsetY gains 10.
        this.offsetX.value =
            this.offsetX.value + (cos(angle) * f3 - sin(angle) * f4).toFloat()
        this.offsetY.value =
            this.offsetY.value + (cos(angle) * f4 + sin(angle) * f3).toFloat()
    }
}

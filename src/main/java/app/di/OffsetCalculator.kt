package app.di

import androidx.compose.runtime.MutableState

// Half of the extra size gained by scaling past 1.
class OffsetDecorator(private val size: Float, private val scale: MutableState<Float>) : () -> Float {
    /**
     * Example: size 200 at scale 1.5 gives 50; scale below 1 gives a negative value.
     */
    override fun invoke(): Float {
        return (scale.value - 1) * size / 2
    }
}

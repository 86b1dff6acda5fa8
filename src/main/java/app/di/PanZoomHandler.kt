/*
 * Handles a transform gesture by updating shared scale and offset state and scrolling a lazy list.
 * The zoom changes the scale within 1 to 2. The pan moves the offset, scaled by the new scale and
 * clamped to the max offsets. The vertical pan, divided by the new scale, scrolls the list.
 */
package app.di

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.pow

class PanZoomHandler(
    private val scope: CoroutineScope,
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
    private val maxOffsetX: State<Number>,
    private val maxOffsetY: State<Number>,
    private val scrollState: LazyListState,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(
        focus: Offset,
        pan: Offset,
        zoom: Float,
        rotate: Float,
    ) {
        val scrollDelta = pan
        // Zooming in faster than 1.1 is squared to speed it up.
        val scaleDelta = zoom.pow(
            if (zoom > 1.1f) {
                2f
            } else {
                1f
            }
        )
        // Example: scale 1.5 and zoom 1.2 give 1.2² = 1.44, and 1.5 × 1.44 = 2.16, which is
        // clamped to 2.
        val newScale = (scaleState.value * scaleDelta).coerceIn(1f, 2f)

        val dO = offsetState.value.x
        val dP = scrollDelta.x
        val bO = offsetState.value.y
        val bP = scrollDelta.y

        scaleState.value = newScale
        // Pan grows with scale; at scale 2 a pan of 10 on x adds 10 × 2.5 = 25, then the result is
        // clamped to ±maxOffsetX.
        offsetState.value = Offset(
            (dO + dP * (0.5f + newScale)).coerceIn(-maxOffsetX.value.toFloat(), maxOffsetX.value.toFloat()),
            (bO + bP * (0.5f + newScale)).coerceIn(-maxOffsetY.value.toFloat(), maxOffsetY.value.toFloat()),
        )

        // Reads the scale just stored, so at scale 2 a vertical pan of 20 scrolls the list by 10.
        val verticalScrollProgress = scrollDelta.y / scaleState.value

        // scrollBy is a suspend call, so it is launched in the given scope rather than run inline.
        scope.launch {
            scrollState.scrollBy(verticalScrollProgress)
        }
    }
}

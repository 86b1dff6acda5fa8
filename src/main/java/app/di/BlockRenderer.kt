/*
 * Composable that hands every argument to SpinnerLoader unchanged and in the same order, adding no
 * layout, state or behaviour of its own.
 */
package app.di

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun BlockRenderer(
    modifier: Modifier,
    seed: Long,
    title: String,
    colors: Painter,
    flags: Int,
    selectedItem: Easing,
    onSelect: RepeatMode
) {
    SpinnerLoader(modifier, seed, title, colors, flags, selectedItem, onSelect)
}

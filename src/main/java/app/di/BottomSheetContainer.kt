/*
 * Draws a full-width sheet surface with its top corners clipped to cornerRadius, puts the caller's
 * content in a Column and, only when draggable is true, adds a drag indicator centred at the top.
 */
package app.di

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun BottomSheetContainer(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    cornerRadius: Dp = Dimens.sheetCornerRadius,
    draggable: Boolean = false,
    dragIndicatorColor: Color = Color(0x29000000),
    content: @Composable ColumnScope.() -> Unit
){
    // Only the top corners are rounded; the drag indicator is drawn over the content.
    Box(
      modifier = Modifier.clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)).fillMaxWidth()
    ) {
        // The caller's modifier is applied to this Column, not the clipping Box, and the
        // background comes after it, so padding passed in stays uncoloured but still inside the
        // clip.
        Column(modifier = modifier.background(backgroundColor)){
        content()
      }
      // Aligned within the Box, so padding in the caller's modifier does not move it.
      if (draggable){DragIndicator(color = dragIndicatorColor, modifier = Modifier.align(Alignment.TopCenter).padding(top = Dimens.dragIndicatorTopPadding))}
    }
}

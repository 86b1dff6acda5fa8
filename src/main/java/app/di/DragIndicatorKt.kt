/*
 * Draws a small rounded bar, sized from DsDimens, as a drag handle; the caller can override the
 * modifier and color.
 */
package app.di

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

@Composable
fun DragIndicator(
	modifier: Modifier = Modifier,
	color: Color = Color(0x29000000)
){
	// The caller's modifier comes first, then the fixed size; clip comes before background, so the
	// fill is painted inside the rounded shape only.
	Spacer(
		modifier = modifier
			.width(DsDimens.dragIndicatorWidth)
			.height(DsDimens.dragIndicatorHeight)
			.clip(RoundedCornerShape(DsDimens.dragIndicatorCornerRadius))
			.background(color = color)
	)
}

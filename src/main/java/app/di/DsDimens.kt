package app.di

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes of the design-system pieces (dialog title, drag handle).
 */
object DsDimens {
    val titleHorizontalPadding = 24.dp
    val titleTopPadding = 24.dp
    val titleBottomPadding = 8.dp
    val titleFontSize = 20.sp

    val dragIndicatorWidth = 36.dp
    val dragIndicatorHeight = 4.dp
    /**
     * A 2 dp radius on a 4 dp-high handle rounds its ends fully into a pill.
     */
    val dragIndicatorCornerRadius = 2.dp
}

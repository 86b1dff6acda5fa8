package app.di

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Top and bottom padding of the repeat button's label (Material 3 button content padding). */
internal val VerticalPadding: Dp = 8.dp

package app.di

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Start and end padding of the repeat button's label (Material 3 button content padding). */
internal val HorizontalPadding: Dp = 24.dp

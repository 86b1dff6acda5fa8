package app.di

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Text size of the design-system button label. */
val ButtonFontSize: TextUnit = 16.sp

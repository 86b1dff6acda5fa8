package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The sheet background of the SDK screens (dark grey in the dark theme, white in the light one), as ColorsKt holds it.
 */
val Color.Companion.BottomSheetBackground: Color
    /**
     * ColorsKt hands back the packed color bits; toULong rebuilds the Color unchanged.
     */
    @Composable get() = Color(ColorsKt.getBottomSheetBackground(Color.Companion, currentComposer).toULong())

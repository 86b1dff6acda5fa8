package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * Contrast color for icons drawn over the SDK's screens: black in the light theme, white in the
 * dark one (theme as ThemeUtils.isDarkTheme decides it).
 */
val Color.Companion.BlackAndWhite: Color
    /**
     * The theme is read during composition, so the color follows a theme change on recomposition.
     */
    @Composable get() = if (ThemeUtils.isDarkTheme(currentComposer)) Color.White else Color.Black

package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The color of description texts: the text color at 70 % opacity, white in the dark theme and
 * near-black in the light one (the same bases as LightSecondary, a little stronger).
 */
val Color.Companion.DescriptionStringColor: Color
    /**
     * Alpha 0xB3 is 179 of 255, about 70 %, over white in the dark theme and 080808 in the light
     * one.
     */
    @Composable get() = if (ThemeUtils.isDarkTheme(currentComposer)) Color(0xB3FFFFFF) else Color(0xB3080808)

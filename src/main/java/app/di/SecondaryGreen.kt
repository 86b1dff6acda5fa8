package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Background of the secondary (outlined-looking) SDK button: the primary green at 10% opacity,
 * so it stays a pale green over both the light and the dark sheet background.
 */
val Color.Companion.SecondaryGreen: Color
    /**
     * Only alpha changes, so the hue follows PrimaryGreen from the theme.
     */
    @Composable get() = Color.PrimaryGreen.copy(alpha = 0.1f)

package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The background of the web view's repeat button: ColorsKt's translucent LightSecondary, which follows the theme.
 */
val Color.Companion.WebViewButtonBackground: Color
    /**
     * The Long from ColorsKt is a colour's packed bit form, rebuilt here without conversion.
     */
    @Composable get() = Color(ColorsKt.getLightSecondary(Color.Companion, currentComposer).toULong())

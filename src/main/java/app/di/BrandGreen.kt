package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The brand green of the SDK buttons: ColorsKt's PrimaryGreen.
 */
val Color.Companion.BrandGreen: Color
    @Composable get() = Color(ColorsKt.getPrimaryGreen(Color.Companion, currentComposer).toULong())

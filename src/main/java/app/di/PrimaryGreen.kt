package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The SDK's primary green as a Color.Companion property for Kotlin callers; the value comes from
 * ColorsKt.getPrimaryGreen (the design-system getter), which reads the theme through the composer.
 */
val Color.Companion.PrimaryGreen: Color
    /**
     * toULong reinterprets the getter's packed colour bits as the ULong that the Color constructor
     * takes.
     */
    @Composable get() = Color(ColorsKt.getPrimaryGreen(Color.Companion, currentComposer).toULong())

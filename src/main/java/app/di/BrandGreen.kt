package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/**
 * The brand green of the SDK buttons: ColorsKt's PrimaryGreen.
 */
val Color.Companion.BrandGreen: Color
    /**
     * ColorsKt returns the packed color bits; toULong rebuilds the Color without changing them.
     */
    @Composable get() = Color(ColorsKt.getPrimaryGreen(Color.Companion, currentComposer).toULong())

/** ColorsKt's SbGreen, as the SDK's texts name it. */
val Color.Companion.SbGreen: Color
    /**
     * Same packing as BrandGreen.
     */
    @Composable get() = Color(ColorsKt.getSbGreen(Color.Companion, currentComposer).toULong())

/** ColorsKt's LightSecondary, as the SDK's texts name it. */
val Color.Companion.LightSecondary: Color
    /**
     * Same packing as BrandGreen.
     */
    @Composable get() = Color(ColorsKt.getLightSecondary(Color.Companion, currentComposer).toULong())

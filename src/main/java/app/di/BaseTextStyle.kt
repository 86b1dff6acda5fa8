package app.di

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * The style the SDK's texts start from; callers set size, color and line height on top of it.
 * Font padding is off so that the line height alone decides the spacing.
 */
val TextStyle.Companion.BaseTextStyle: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

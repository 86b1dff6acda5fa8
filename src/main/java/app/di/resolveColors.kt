package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.sid.Preferences

/** The SDK's brand green (ColorsKt's PrimaryGreen) as ARGB, for a partner that set no colour. */
private const val DEFAULT_PRIMARY_ARGB = 0xFF148F2BL

/**
 * The partner's primary colour for the current theme, as an ARGB Long; the brand green when the
 * partner's preferences set none.
 */
@Composable
internal fun resolveColors(preferences: Preferences): Long {
    val colors = preferences.primaryColor
    val picked = if (ThemeUtils.isDarkTheme(currentComposer)) colors.dark else colors.light
    // If the colour is a negative Int (alpha 0xFF), masking to 32 bits drops the sign extension.
    return picked?.toLong()?.and(0xFFFFFFFFL) ?: DEFAULT_PRIMARY_ARGB
}

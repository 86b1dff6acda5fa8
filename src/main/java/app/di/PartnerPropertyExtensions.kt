/*
 * Converts the partner's primary color preference to a Compose Color, choosing the dark or light
 * variant by system theme and resolving it through ColorResolver.
 */
package app.di

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun PartnerProperty.getPrimaryColorOrDefault(): Color = Color(ColorResolver.resolveColor(LocalContext.current, preferences.primaryColor.run { if (isSystemInDarkTheme()) dark else light }))

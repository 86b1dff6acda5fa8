package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun PartnerProperty.getPrimaryColorOrDefault(): Color = resolveComposeColor(primaryColor)

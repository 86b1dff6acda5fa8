package app.di

import androidx.compose.ui.graphics.Color

/**
 * Background of the in-app browser header in the light theme (the same grey as
 * WebViewHeaderWithBackAndClose's light header).
 */
val Color.Companion.BrowserHeaderDefault: Color
    get() = Color(0xFFF5F5F5)

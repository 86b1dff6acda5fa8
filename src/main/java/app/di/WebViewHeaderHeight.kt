package app.di

import androidx.compose.ui.unit.dp

/** The web view header's height below the status bar, until the header reports its measured one. */
val WebViewHeaderHeight = 56.dp

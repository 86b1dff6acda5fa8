package app.di

import androidx.compose.ui.unit.dp

/** The web view's top bar height until the bar reports its measured one. */
val DefaultTopBarHeight = 56.dp

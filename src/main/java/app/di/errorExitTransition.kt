package app.di

import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut

/** How the web view's error content goes away: a fade out. */
val errorExitTransition: ExitTransition = fadeOut()

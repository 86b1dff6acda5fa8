package app.di

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn

/** How the web view's error content appears: a fade in. */
val errorEnterTransition: EnterTransition = fadeIn()

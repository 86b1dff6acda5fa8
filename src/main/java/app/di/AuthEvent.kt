package app.di

/** An event the app-token RAM storage sends to its collectors. */
sealed interface AuthEvent

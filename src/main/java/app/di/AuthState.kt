package app.di

/** The current auth state with the data it carries. */
data class AuthState<out T>(val value: T)

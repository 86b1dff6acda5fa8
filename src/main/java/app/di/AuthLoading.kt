package app.di

/** Whether an auth request is running. */
data class AuthLoading(val isLoading: Boolean)

package app.di

/**
 * The state of the web sign-in screen: the address it loads.
 */
data class UiState(val url: String)

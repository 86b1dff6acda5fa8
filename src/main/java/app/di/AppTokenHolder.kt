package app.di

/**
 * The app-token repository: reaches the app-token API through [mapper].
 */
class AppTokenHolder(
    val mapper: AppTokenMapper,
)

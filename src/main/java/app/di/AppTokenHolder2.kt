package app.di

/**
 * Holds the app token storage; it adds no behaviour of its own.
 */
class AppTokenHolder2(
    val storageAppToken: AppTokenStorage2,
)

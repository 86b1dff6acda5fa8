package app.di

/**
 * Wraps the AuthRepository that is passed under the name okHttpClientProvider.
 */
internal class OkHttpClientHolder(
    val okHttpClientProvider: AuthRepository,
)

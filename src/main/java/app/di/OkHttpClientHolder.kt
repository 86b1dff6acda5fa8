/*
 * Holds an AuthRepository, exposed under the name okHttpClientProvider.
 */
package app.di

class OkHttpClientHolder(
    val okHttpClientProvider: AuthRepository,
)

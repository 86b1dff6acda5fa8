/*
 * Creates a new OkHttpClientHolder per call from the container's AuthRepository.
 */
package app.di

class OkHttpClientHolderFactory(private val container: DiContainer) : () -> OkHttpClientHolder {

    override fun invoke(): OkHttpClientHolder {
        return OkHttpClientHolder(
            container.resolve(AuthRepository::class.java)
        )
    }
}

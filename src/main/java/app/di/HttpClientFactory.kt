/*
 * Creates a new HttpClient per call, wired to the container's AuthRamStorageHolder.
 */
package app.di

class HttpClientFactory(private val container: DiContainer) : () -> HttpClient {

    override fun invoke(): HttpClient {
        return HttpClient(
            container.resolve(AuthRamStorageHolder::class.java)
        )
    }
}

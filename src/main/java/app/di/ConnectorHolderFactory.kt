package app.di

/**
 * Builds a new holder around the container's OkHttpClientHolder on each call.
 */
class ConnectorHolderFactory(private val container: DiContainer) : () -> ConnectorHolder {

    /**
     * The holder is new per call; OkHttpClientHolder is resolved through the container.
     */
    override fun invoke(): ConnectorHolder {
        return ConnectorHolder(
            container.resolve(OkHttpClientHolder::class.java)
        )
    }
}

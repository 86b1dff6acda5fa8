package app.di

/**
 * Returns a new TrustManagerHolder on every call; the holder builds its trust manager itself, so
 * nothing is taken from the container.
 */
object TrustManagerHolderFactory : Function0<TrustManagerHolder> {
    override fun invoke(): TrustManagerHolder {
        // A new holder per call; its null keyStore means the platform's CA store.
        return TrustManagerHolder()
    }
}

package app.di

/**
 * Makes the one Custom Tabs service connection that [CustomTabServiceConnection]'s companion holds
 * lazily.
 */
internal object LazyInstanceFactory : () -> CustomTabServiceConnection {
    /**
     * Every call makes a new connection; the companion's lazy holder keeps one.
     */
    override fun invoke(): CustomTabServiceConnection = CustomTabServiceConnection()
}

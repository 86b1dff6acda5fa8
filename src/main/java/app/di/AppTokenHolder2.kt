package app.di

/**
 * Holds the StorageAppToken; it adds no behaviour of its own.
 */
class AppTokenHolder2(
    val storageAppToken: StorageAppToken,
)

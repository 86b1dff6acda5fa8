package app.di

/**
 * Subscribes callers to auth events kept in the auth RAM storage of [authRamStorageHolder].
 */
class HttpClient(
    val authRamStorageHolder: AuthRamStorageHolder,
)

package app.di

/**
 * Groups the app token storage with the coroutine scopes it runs in.
 */
class AppStorageScopes(
    val storageAppToken: AppTokenStorage2,
    val coroutineScopes: CoroutineScopes
)

package app.di

/**
 * Groups the app token storage with the coroutine scopes it runs in.
 */
class AppStorageScopes(
    val storageAppToken: AppTokenStorage2,
    val coroutineScopes: CoroutineScopes
) {
    /**
     * Stores [appToken] as the current app token, created now; a token handed in directly comes
     * with no auth code, state or auth type. [callback] hears how saving ended.
     */
    fun saveToken(appToken: String, callback: AppTokenCallback?) {
        runCatching {
            storageAppToken.store(
                AppTokenModel(code = "", state = "", token = appToken, createTime = System.currentTimeMillis(), typeAuth = null)
            )
        }.onSuccess {
            callback?.onResult("App token saved")
        }.onFailure { error ->
            callback?.onResult("App token was not saved: ${error.message}")
        }
    }
}

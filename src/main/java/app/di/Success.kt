package app.di

/**
 * A config load that succeeded, holding the config as the server sent it.
 */
data class Success(
    val config: ConfigResponse,
) : ApiResult<ConfigResponse>

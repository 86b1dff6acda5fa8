package app.di

/** Maps an app token model to its entity. */
fun AppTokenModel.toCacheConfig(): AppTokenEntity {
    // All three fields are copied unchanged, with no conversion or validation.
    return AppTokenEntity(
        token = token,
        createTime = createTime,
        typeAuth = typeAuth
    )
}

package app.di

/**
 * Signs in with an id through the SDK's auth features, once the config allows it. The
 * constructor parameters are not stored as properties.
 */
class DatabaseHelper(
    sidAuthFeatures: SidAuthFeatures,
    configInitializer: ConfigInitializer,
)

package app.di

/**
 * Keeps the SDK's auth features (SidAuthFeatures) under their own type, so that the registry can
 * hand them out as one store.
 */
class AuthFeaturesStore(val sidAuthFeatures: SidAuthFeatures)

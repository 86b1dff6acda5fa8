package app.di

/**
 * The constructor parameter is not stored as a property.
 */
class SidAuthFeaturesHolder(
    sidAuthFeatures: SidAuthFeatures
)

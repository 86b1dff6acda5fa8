/*
 * Takes a SidAuthFeatures constructor parameter but keeps no property from it.
 */
package app.di

class SidAuthFeaturesHolder2(
    sidAuthFeatures: SidAuthFeatures
)

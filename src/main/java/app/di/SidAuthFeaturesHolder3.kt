/*
 * The constructor takes a SidAuthFeatures value but declares no property that keeps it.
 */
package app.di

class SidAuthFeaturesHolder3(sidAuthFeatures: SidAuthFeatures)

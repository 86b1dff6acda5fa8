/*
 * Holds no state, because sidAuthFeatures is a plain constructor parameter and not a property.
 */
package app.di

class AuthFeaturesHolder2(sidAuthFeatures: SidAuthFeatures)

/*
 * Declares a class whose constructor accepts a SidAuthFeatures without keeping it.
 */
package app.di

internal class Clock(sidAuthFeatures: SidAuthFeatures)

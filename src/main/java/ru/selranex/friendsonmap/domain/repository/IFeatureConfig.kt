/*
 * Reports whether a feature is enabled and accepts an IEnableChangeListener for on/off changes.
 */
package ru.selranex.friendsonmap.domain.repository

interface IFeatureConfig {
    fun setEnableChangeListener(listener: IEnableChangeListener)
    val enabled: Boolean
}

/*
 * Callback pair for a feature turning on or off; IFeatureConfig accepts one.
 */
package ru.selranex.friendsonmap.domain.repository

interface IEnableChangeListener {
    fun featureEnabled()
    fun featureDisabled()
}

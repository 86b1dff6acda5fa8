/*
 * Reads the FriendsOnMapEnabled boolean once at construction, false when absent, then registers
 * itself with the preferences so later writes update the cached value. Only a real change of value
 * reaches the single listener, which is told featureEnabled or featureDisabled. If no listener is
 * set yet, the cache still updates silently.
 */
package ru.selranex.friendsonmap.data.repoImpl

import android.content.SharedPreferences
import ru.selranex.friendsonmap.domain.repository.IEnableChangeListener
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig

/**
 * Holds the feature enabled status, kept in sync with shared preferences.
 */
internal class FeatureConfigImpl(prefs: SharedPreferences) : IFeatureConfig,
    SharedPreferences.OnSharedPreferenceChangeListener {
    private var listener: IEnableChangeListener? = null
    private var _enabled: Boolean

    override val enabled: Boolean
        get() = _enabled

    init {
        _enabled = prefs.getBoolean(EnabledKey, false)
        // SharedPreferences keeps its change listeners weakly, so updates arrive only while this
        // object stays reachable elsewhere.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A null key, which Android sends when the preferences are cleared, is ignored, so the
        // cached value keeps its old state.
        if (key != null && key == EnabledKey) {
            val newEnabledState = sharedPreferences.getBoolean(EnabledKey, false)
            if (newEnabledState != _enabled) {
                _enabled = newEnabledState
                if (_enabled) {
                    listener?.featureEnabled()
                } else {
                    listener?.featureDisabled()
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; only the latest one is notified.
     */
    override fun setEnableChangeListener(listener: IEnableChangeListener) {
        this.listener = listener
    }

    companion object {
        private const val EnabledKey = "FriendsOnMapEnabled"
    }
}

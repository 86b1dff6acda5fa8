package ru.ok.tracer

import javax.inject.Provider
import kotlin.reflect.KProperty
import kotlin.properties.ReadOnlyProperty

/**
 * A property which reads values from [provider] and falls back to [defaultValue] on error.
 *
 * @param T Property type
 * @property provider Option supplier.
 * @property defaultValue Default value, used if we cannot get option value.
 */
class ConfigurationProperty<T>(private val provider: Provider<T>?, private val defaultValue: T) : ReadOnlyProperty<TracerConfiguration, T> {
    /**
     * A null provider always yields the default. Only Exception subclasses fall back, so other
     * Throwables propagate.
     */
    override fun getValue(thisRef: TracerConfiguration, property: KProperty<*>): T {
        return if (provider == null) defaultValue else {
            try {
                return provider.get()
            } catch (e: Exception) {
                return defaultValue
            }
        }
    }
}

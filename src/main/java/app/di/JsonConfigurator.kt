/*
 * Sets a kotlinx Json builder to skip unknown keys, replace invalid values such as null with
 * property defaults, and accept lenient syntax.
 */
package app.di

import kotlinx.serialization.json.JsonBuilder

object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.coerceInputValues = true
        builder.isLenient = true
    }
}

package app.sid

import kotlinx.serialization.Serializable

@Serializable
data class LightDarkColor(
    val light: Int?,
    val dark: Int?,
) {
    /**
     * Returns this instance when nothing changes, otherwise a new color where
     * every non-null new value replaces the current one.
     */
    fun update(newLight: Int?, newDark: Int?): LightDarkColor {
        // Equal pairs mean no change, so the same instance is returned and callers can rely on an
        // identity check to see that nothing changed.
        if (newLight == light && newDark == dark) {
            return this
        }
        // A null argument keeps the current value. For example, light=1, dark=2 updated with
        // (null, 5) gives light=1, dark=5.
        return LightDarkColor(
            newLight ?: light,
            newDark ?: dark,
        )
    }

    override fun toString(): String {
        return "SIDColor(light=$light, dark=$dark)"
    }
}

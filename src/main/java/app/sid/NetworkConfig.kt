package app.sid

import kotlinx.serialization.Serializable

/**
 * Headers are replaced as a whole map, and keys are never merged.
 */
@Serializable
data class NetworkConfig(
    val versionELK: String?,
    val headersELK: Map<String, String>?,
) {
    /**
     * Returns this instance when nothing changes, otherwise a new config where
     * every non-null new value replaces the current one.
     */
    fun update(newVersionELK: String?, newHeadersELK: Map<String, String>?): NetworkConfig {
        // Map equality is structural, so an equal but distinct headers map still returns this.
        if (newVersionELK == versionELK && newHeadersELK == headersELK) {
            return this
        }
        // A non-null headers map, even an empty one, fully replaces the current map.
        return NetworkConfig(
            newVersionELK ?: versionELK,
            newHeadersELK ?: headersELK,
        )
    }

    override fun toString(): String {
        return "SIDNetwork(versionELK=$versionELK, headersELK=$headersELK)"
    }
}

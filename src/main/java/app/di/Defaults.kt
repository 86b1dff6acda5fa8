package app.di

import kotlinx.serialization.Serializable

/**
 * Config defaults for a partner: ssoOpenIn says where SSO opens, "browser" when the config names
 * nothing. Stored and sent as "sid.sdk.config.domain.models.Defaults" through DefaultsSerializer.
 */
@Serializable(with = DefaultsSerializer::class)
data class Defaults(val ssoOpenIn: String = "browser") {

    /**
     * Used by DefaultsSerializer: bit 0 of seenFields is set when ssoOpenIn was read; otherwise
     * (or when it was read as null) ssoOpenIn takes its default "browser".
     */
    constructor(seenFields: Int, ssoOpenIn: String?) :
        this(if (seenFields and 1 == 0 || ssoOpenIn == null) "browser" else ssoOpenIn)
}

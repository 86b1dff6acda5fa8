package app.di

import kotlinx.serialization.Serializable

/**
 * The stand (server environment) a session runs against, by the names its stand tags print.
 */
@Serializable
enum class StandName {
    /**
     * The constant names are the serialized form, so renaming one breaks stored values.
     */
    IFT,
    PSI,
    PROM,
}

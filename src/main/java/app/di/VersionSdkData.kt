package app.di

import kotlinx.serialization.Serializable

/**
 * A missing androidCheck decodes to a default AndroidVersionSdkData.
 */
@Serializable
data class VersionSdkData(
    val androidCheck: AndroidVersionSdkData = AndroidVersionSdkData(),
)

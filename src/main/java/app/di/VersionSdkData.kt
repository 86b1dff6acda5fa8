package app.di

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing androidCheck decodes to a default AndroidVersionSdkData.
 *
 * The serial name is fixed, so renaming or moving this class keeps the stored and sent form
 * unchanged.
 */
@Serializable
@SerialName("sid.sdk.config.domain.models.VersionSdkData")
data class VersionSdkData(
    @SerialName("sdk_android_check") val androidCheck: AndroidVersionSdkData = AndroidVersionSdkData(),
)

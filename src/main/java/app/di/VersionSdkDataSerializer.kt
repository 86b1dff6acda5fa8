package app.di

import kotlinx.serialization.KSerializer

/**
 * The serializer the config entity uses for its [VersionSdkData] field: the one the serialization
 * plugin generates for the class.
 */
object VersionSdkDataSerializer : KSerializer<VersionSdkData> by VersionSdkData.serializer()

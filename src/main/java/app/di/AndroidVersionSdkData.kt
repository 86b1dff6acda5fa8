/*
 * Holds current and warning version strings plus an error set, all defaulting empty, serialized by
 * AndroidVersionSdkDataSerializer.
 */
package app.di

import kotlinx.serialization.Serializable

@Serializable(with = AndroidVersionSdkDataSerializer::class)
data class AndroidVersionSdkData(
  val currentVersion: String = "",
  val warningVersion: String = "",
  val errorSet: Set<String> = emptySet()
)

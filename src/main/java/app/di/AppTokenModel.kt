/*
 * Serializable record holding code, state, token, a creation time and a nullable AuthType.
 */
package app.di

import kotlinx.serialization.Serializable

@Serializable
data class AppTokenModel(
 val code: String,
 val state: String,
 val token: String,
 val createTime: Long,
 val typeAuth: AuthType?
) {
  companion object {
  }
}

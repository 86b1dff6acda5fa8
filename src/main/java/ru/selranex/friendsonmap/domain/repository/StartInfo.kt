/*
 * Serializable launch parameters for the foreground service; pushId and originalReason default to
 * empty strings, not null.
 */
package ru.selranex.friendsonmap.domain.repository

import java.io.Serializable

data class StartInfo(
    val pushId: String? = "",
    val pushPriority: Int? = null,
    val originalReason: String? = "",
    val wakedByGeofence: Boolean = false,
): Serializable
